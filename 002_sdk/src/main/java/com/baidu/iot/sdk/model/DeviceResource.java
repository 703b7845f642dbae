package com.baidu.iot.sdk.model;

import java.util.List;

/**
 * Describes a device's resources, its reported items and a version string. The getters return the
 * stored lists, null when they are not set, and changes made to them show through.
 */
public class DeviceResource {

    /**
     * resource list
     */
    private List<Resource> resources;

    /**
     * report list
     */
    private List<Report> report;

    /**
     * resource version
     */
    private String version;

    /**
     * Non-static inner class: each Resource belongs to an enclosing DeviceResource. Its fields can
     * only be read.
     */
    public class Resource{

        /**
         * resource name
         */
        private String name;

        /**
         * resource uri
         */
        private String uri;

        /**
         * protocol list
         */
        private List<Protocol> protocol;

        /**
         * resource method list
         */
        private List<ResourceMethod> method;

        /**
         * resource type
         */
        private String resourceType;

        /**
         * data type
         */
        private String type;

        /**
         * resource pattern data
         */
        private Pattern pattern;

        /**
         * resource label
         */
        private String label;

        /**
         * resource description
         */
        private String description;

        /**
         * get resource name
         * @return name
         */
        public String getName() {
            return name;
        }

        /**
         * get resource uri
         * @return uri
         */
        public String getUri() {
            return uri;
        }

        /**
         * get resource resource type
         * @return resource type
         */
        public String getResourceType() {
            return resourceType;
        }

        /**
         * get resource protocol list
         * @return protocol list
         */
        public List<Protocol> getProtocol() {
            // Lists the protocols this resource can be reached over.
            return protocol;
        }

        /**
         * get data type
         * @return data type in pattern
         */
        public String getType() {
            return type;
        }

        /**
         * data pattern
         * @return pattern
         */
        public Pattern getPattern() {
            return pattern;
        }

        /**
         * get resource label
         * @return label
         */
        public String getLabel() {
            return label;
        }

        /**
         * get resource description
         * @return description
         */
        public String getDescription() {
            return description;
        }

        /**
         * get resource method list
         * @return method list
         */
        public List<ResourceMethod> getMethod() {
            // Lists the methods this resource accepts.
            return method;
        }
    }

    /**
     * resource pattern
     */
    public class Pattern{

        /**
         * min, step and max describe a numeric range, per the getter comments below. Each is 0.0
         * when it is not set.
         */
        private double min;

        private double step;

        private double max;

        private String hint;

        /**
         * explain corresponds the value by the array order
         */
        private String[] explain;

        /**
         * choice values
         */
        private String[] choice;

        private String unit;

        /**
         * max value of range
         * @return max
         */
        public double getMax() {
            return max;
        }

        /**
         * min value of range
         * @return min
         */
        public double getMin() {
            return min;
        }

        /**
         * step of range
         * @return step
         */
        public double getStep() {
            return step;
        }

        /**
         * unit of range
         * @return unit
         */
        public String getUnit() {
            return unit;
        }

        /**
         * hint of range
         * @return hint
         */
        public String getHint() {
            return hint;
        }

        /**
         * explain of range
         * @return explain
         */
        public String[] getExplain() {
            // Returns the stored array itself, so writes to it change this Pattern.
            return explain;
        }

        /**
         * choice of range
         * @return choice
         */

        public String[] getChoice() {
            // Returns the stored array itself, not a copy.
            return choice;
        }
    }

    /**
     * A reported item with a name, content type, label and description. All are read-only.
     */
    public class Report{

        /**
         * report name
         */
        private String name;

        /**
         * content type name
         */
        private String type;

        /**
         * report label
         */
        private String label;

        /**
         * report description
         */
        private String description;

        /**
         * get report name
         * @return name
         */
        public String getName() {
            return name;
        }

        /**
         * get report type
         * @return content type name
         */
        public String getType() {
            return type;
        }

        /**
         * get label
         * @return label
         */
        public String getLabel() {
            return label;
        }

        /**
         * get description
         * @return description
         */
        public String getDescription() {
            return description;
        }
    }

    /**
     * get resource list
     * @return resources list
     */
    public List<Resource> getResources() {
        return resources;
    }

    /**
     * get report list
     * @return report list
     */
    public List<Report> getReport() {
        return report;
    }

    /**
     * get resource version
     * @return version
     */
    public String getVersion() {
        return version;
    }
}
