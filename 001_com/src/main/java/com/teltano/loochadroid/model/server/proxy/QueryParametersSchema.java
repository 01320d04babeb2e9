/*
 * Protostuff Schema for QueryParameters, a list of QueryParameter messages stored as repeated
 * field 1, with each element encoded as a nested message through the QueryParameterSchema
 * singleton. mergeFrom reads entries until field number 0. writeTo emits one field-1 entry per
 * non-null element. The pairs in fieldMap and getFieldName must stay in step with both.
 */
package com.teltano.loochadroid.model.server.proxy;

import com.dyuproject.protostuff.Input;
import com.dyuproject.protostuff.Output;
import com.dyuproject.protostuff.Schema;
import com.teltano.loochadroid.model.server.QueryParameter;
import com.teltano.loochadroid.model.server.QueryParameters;

import java.io.IOException;
import java.util.HashMap;

public class QueryParametersSchema implements Schema<QueryParameters>
{

    @Override
    public QueryParameters newMessage()
    {
        return new QueryParameters();
    }

    @Override
    public Class<QueryParameters> typeClass()
    {
        return QueryParameters.class;
    }

    public String messageName()
    {
        return QueryParameters.class.getSimpleName();
    }

    @Override
    public String messageFullName()
    {
        return QueryParameters.class.getName();
    }

    @Override
    public boolean isInitialized(QueryParameters message)
    {
        return true;
    }

    @Override
    public void mergeFrom(Input input, QueryParameters output) throws IOException
    {
        // The loop stops only on field number 0; any number other than 1 goes to
        // handleUnknownField and is not stored.
        for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch (number)
            {
                case 0:
                    return;
                case 1:
                        // Passing null lets mergeObject create a fresh QueryParameter through the
                        // nested schema and return it filled, so each field-1 entry adds one
                        // element in read order.
                        output.add(input.mergeObject(null, QueryParameterSchema.getInstance()));
                    break;
                default:
                    input.handleUnknownField(number, this);
                    break;
            }
        }
    }

    @Override
    public void writeTo(Output output, QueryParameters message) throws IOException
    {
        for (QueryParameter parameter : message.getQueryParameters())
        {
            // Null elements are skipped, so a list [a, null, b] is written as two entries and
            // reads back as two elements.
            if (parameter != null)
                output.writeObject(1, parameter, QueryParameterSchema.getInstance(), true);
        }
    }

    public static QueryParametersSchema getInstance() {
        return instance;
    }

    private QueryParametersSchema() {
        fieldMap.put("queryParameters", 1);
    }

    private static QueryParametersSchema instance = new QueryParametersSchema();

    final HashMap<String, Integer> fieldMap = new HashMap<String, Integer>();

    @Override
    final public String getFieldName(final int number) {
        switch (number) {
            case 1: return "queryParameters";
            default: return null;
        }
    }

    @Override
    public final int getFieldNumber(final String name) {
        final Integer number = fieldMap.get(name);
        return number == null ? 0 : number.intValue(); 
    }

}
