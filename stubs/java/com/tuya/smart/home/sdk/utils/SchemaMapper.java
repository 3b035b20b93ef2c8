/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.home.sdk.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class SchemaMapper {
    public static class EnumSchema {
        public Set<String> range = new LinkedHashSet<>();
    }

    /** Reads the "range" list of an enum data point's property. */
    public static EnumSchema toEnumSchema(String property) {
        EnumSchema schema = new EnumSchema();
        schema.range.addAll(JSONObject.parseObject(property).getJSONArray("range").toJavaList(String.class));
        return schema;
    }
}
