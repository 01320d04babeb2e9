package com.teltano.loochadroid.model.server.proxy;

import com.dyuproject.protostuff.Input;
import com.dyuproject.protostuff.Output;
import com.dyuproject.protostuff.Schema;
import com.teltano.loochadroid.model.server.QueryParameterSearchStudent;

import java.io.IOException;

/**
 * The student search parameters as one protobuf message, the way SerializeQueryParameter sends
 * the group query.
 */
public class SerializeQueryParameterSearchStudent {

    private static final String[] FIELDS = {"name", "province_id", "city_id", "schoolId", "group_id", "depart_id",
            "year", "gender", "birth_province_id", "birth_city_id", "type"};

    public static byte[] initializeProxy(QueryParameterSearchStudent parameter) {
        return Protobuf.toByteArray(parameter, SCHEMA);
    }

    static final Schema<QueryParameterSearchStudent> SCHEMA = new Schema<QueryParameterSearchStudent>() {

        @Override
        public String getFieldName(int number) {
            return number > 0 && number <= FIELDS.length ? FIELDS[number - 1] : null;
        }

        @Override
        public int getFieldNumber(String name) {
            for (int i = 0; i < FIELDS.length; i++) {
                if (FIELDS[i].equals(name)) {
                    return i + 1;
                }
            }
            return 0;
        }

        @Override
        public boolean isInitialized(QueryParameterSearchStudent message) {
            return true;
        }

        @Override
        public QueryParameterSearchStudent newMessage() {
            return new QueryParameterSearchStudent();
        }

        @Override
        public String messageName() {
            return QueryParameterSearchStudent.class.getSimpleName();
        }

        @Override
        public String messageFullName() {
            return QueryParameterSearchStudent.class.getName();
        }

        @Override
        public Class<? super QueryParameterSearchStudent> typeClass() {
            return QueryParameterSearchStudent.class;
        }

        @Override
        public void mergeFrom(Input input, QueryParameterSearchStudent p) throws IOException {
            for (int number = input.readFieldNumber(this); number != 0; number = input.readFieldNumber(this)) {
                switch (number) {
                    case 1: p.name = input.readString(); break;
                    case 2: p.province_id = input.readInt64(); break;
                    case 3: p.city_id = input.readInt64(); break;
                    case 4: p.schoolId = input.readInt64(); break;
                    case 5: p.group_id = input.readInt64(); break;
                    case 6: p.depart_id = input.readInt64(); break;
                    case 7: p.year = input.readInt32(); break;
                    case 8: p.gender = input.readInt32(); break;
                    case 9: p.birth_province_id = input.readInt64(); break;
                    case 10: p.birth_city_id = input.readInt64(); break;
                    case 11: p.type = input.readInt32(); break;
                    default: input.handleUnknownField(number, this); break;
                }
            }
        }

        @Override
        public void writeTo(Output output, QueryParameterSearchStudent p) throws IOException {
            if (p.name != null) {
                output.writeString(1, p.name, false);
            }
            output.writeInt64(2, p.province_id, false);
            output.writeInt64(3, p.city_id, false);
            output.writeInt64(4, p.schoolId, false);
            output.writeInt64(5, p.group_id, false);
            output.writeInt64(6, p.depart_id, false);
            output.writeInt32(7, p.year, false);
            output.writeInt32(8, p.gender, false);
            output.writeInt64(9, p.birth_province_id, false);
            output.writeInt64(10, p.birth_city_id, false);
            output.writeInt32(11, p.type, false);
        }
    };
}
