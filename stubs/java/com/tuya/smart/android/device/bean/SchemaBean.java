/* Stand-in for the home SDK (com.tuya.smart.*), which no registry serves: see README. */
package com.tuya.smart.android.device.bean;

/** One data point of a robot's schema; property is the JSON text of its type and range. */
public class SchemaBean {
    public String id;
    public String code;
    public String name;
    public String mode;
    public String property;

    public String getId() {
        return id;
    }
}
