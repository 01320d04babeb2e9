/*
 * Protostuff Schema that reads and writes QueryParameter as two string fields, group_id under
 * number 1 and time under number 2. One shared instance comes from getInstance. Its private
 * constructor fills fieldMap, which getFieldNumber reads, while getFieldName, mergeFrom and
 * writeTo hard-code the same pairs. A new field must therefore get the same number in all four
 * places.
 */
package com.teltano.loochadroid.model.server.proxy;

import com.dyuproject.protostuff.Input;
import com.dyuproject.protostuff.Output;
import com.dyuproject.protostuff.Schema;
import com.teltano.loochadroid.model.server.QueryParameter;

import java.io.IOException;
import java.util.HashMap;

public class QueryParameterSchema implements Schema<QueryParameter>
{

    @Override
    public QueryParameter newMessage()
    {
        return new QueryParameter();
    }

    @Override
    public Class<QueryParameter> typeClass()
    {
        return QueryParameter.class;
    }

    public String messageName()
    {
        return QueryParameter.class.getSimpleName();
    }

    @Override
    public String messageFullName()
    {
        return QueryParameter.class.getName();
    }

    @Override
    public boolean isInitialized(QueryParameter message)
    {
        // Returning true means no field is required; a message with neither field set still counts
        // as complete.
        return true;
    }

    @Override
    public void mergeFrom(Input input, QueryParameter output) throws IOException
    {
        // The loop ends only when the number read is 0. Any number other than 1 or 2 is handed
        // back through input.handleUnknownField(number, this) and is not stored.
        for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch (number)
            {
                case 0:
                    return;
                case 1:
                        output.setGroup_id(input.readString());
                    break;
                case 2:
                        output.setTime(input.readString());
                    break;
                default:
                    input.handleUnknownField(number, this);
                    break;
            }
        }
    }

    @Override
    public void writeTo(Output output, QueryParameter message) throws IOException
    {
        // Both fields are written as single values (repeated=false), under the numbers mergeFrom
        // reads.
        output.writeString(1, message.getGroup_id(), false);
        output.writeString(2, message.getTime(), false);
    }

    public static QueryParameterSchema getInstance() {
        return instance;
    }

    private QueryParameterSchema() {
        fieldMap.put("group_id", 1);
        fieldMap.put("time", 2);
    }

    /**
     * Built once when the class loads. fieldMap, an instance field, is initialised before the
     * constructor body runs, so the puts there succeed.
     */
    private static QueryParameterSchema instance = new QueryParameterSchema();

    final HashMap<String, Integer> fieldMap = new HashMap<String, Integer>();

    @Override
    final public String getFieldName(final int number) {
        switch (number) {
            case 1: return "group_id";
            case 2: return "time";
            default: return null;
        }
    }

    @Override
    public final int getFieldNumber(final String name) {
        final Integer number = fieldMap.get(name);
        // Unknown names give 0, the number mergeFrom treats as end of input.
        return number == null ? 0 : number.intValue(); 
    }

}
