/*
 * Formats metric samples as Prometheus text lines: a metric name, a label set in braces, the
 * value, then a space and a newline. convertAll joins a name built from kpiId by getMetricLabels
 * with the labels and value from formatComponents. The two halves share one brace pair, opened by
 * the first and closed by the second. Runtime statuses are written under the fixed metric
 * sag_runtime_status, with the status name mapped to a number through RuntimeStatus.
 */
package com.zallador.platform.management.util.converters;

public final class PrometheusConverter {

    private static final String RUNTIME_COMPONENT_ID = "runtimeComponentId";
    private static final String PRODUCT_ID = "productId";
    private static final String NODE_ALIAS = "nodeAlias";
    private static final String POINT ="\\.";
    private static final String UNDERSCORE = "_";
    private static final String NEW_LINE = "\n";
    private static final String SAG_PREFIX = "sag_";
    private static final String SAG_RUNTIME_STATUS_PREFIX = "sag_runtime_status";
    private static final String OPEN_CURLY_BRACE = "{";
    private static final String CLOSING_CURLY_BRACE = "}";
    private static final String SEPARATOR = ",";




    enum RuntimeStatus {
        /**
         * The numbers are the sample values written for each status; a name that matches none of
         * the constants is written as UNKNOWN's -9.
         */
        FAILED(-10), UNRESPONSIVE(-5), ERROR(-3), STOPPED(0), STARTING(3), STOPPING(2), ONLINE(10), NOT_READY(5), ONLINE_MASTER(11), ONLINE_SLAVE(9), UNKNOWN(-9);

        private int runtimeStatusValue;

        RuntimeStatus(int runtimeStatus) {
            this.runtimeStatusValue = runtimeStatus;
        }

        public int status() {
            return runtimeStatusValue;
        }

    }

    private PrometheusConverter() {
    }

    public static String convertAll(String nodeAlas ,String runtimeComponentID, String productID, String kpiId, String kpiValue) {
        StringBuilder build = new StringBuilder();
        build.append(getMetricLabels(kpiId));
        build.append(formatComponents(nodeAlas, runtimeComponentID, productID, kpiValue));
        return build.toString();
    }
    
    /**
     * Dots become underscores and sag_ is prefixed unless already present; for example, cpu.usage
     * becomes sag_cpu_usage.
     */
    static String formatMetricLabel(String label) {
        String currentLabel = replaceDots(label);
        if (!label.startsWith(SAG_PREFIX)) {
            return SAG_PREFIX.concat(currentLabel);
        }
        return currentLabel;
    }

    public static String getMetricLabels(String kpiId) {
        StringBuilder metricLabel = new StringBuilder();

        // A kpiId carrying its own label set, such as a.b{x="1"}, is split on the closing brace.
        // Each part that contains an opening brace is formatted and ended with a comma, giving
        // sag_a_b{x="1", so the component labels continue that set; dots inside label values are
        // replaced as well.
        if (kpiId.contains(OPEN_CURLY_BRACE) && kpiId.contains(CLOSING_CURLY_BRACE)) {
            for (String currentKpi : kpiId.split(CLOSING_CURLY_BRACE)) {
                if (currentKpi.contains(OPEN_CURLY_BRACE)) {
                    metricLabel.append(formatMetricLabel(currentKpi).concat(SEPARATOR));
                }
            }
            return metricLabel.toString();
        }
        // Without braces the name gets an opening brace, for example sag_cpu_usage{, which
        // formatComponents closes.
        metricLabel.append(formatMetricLabel(kpiId).concat(OPEN_CURLY_BRACE));
        return metricLabel.toString();

    }
    
    public static String convert(String runtimeComponentID, String productID, String kpiId, String kpiValue) {
        return convertAll(null,runtimeComponentID, productID, kpiId, kpiValue);

    }

    public static String convert(String nodeAlias,String runtimeComponentID, String productID, String kpiId, String kpiValue) {
        return convertAll(nodeAlias ,runtimeComponentID, productID, kpiId, kpiValue);

    }

    static String formatComponents(String nodeAlias, String runtimeComponentID, String productID, String kpiValue) {

        StringBuilder metricLabel = new StringBuilder();
        // A null or empty alias leaves the nodeAlias label out; the four-argument convert always
        // takes this path.
        if (nodeAlias != null && !nodeAlias.isEmpty()) {
            metricLabel.append(String.format("%s=\"%s\",%s=\"%s\",%s=\"%s\"}", NODE_ALIAS, nodeAlias,RUNTIME_COMPONENT_ID, runtimeComponentID, PRODUCT_ID, productID));
        } else {
            metricLabel.append(String.format("%s=\"%s\",%s=\"%s\"}", RUNTIME_COMPONENT_ID, runtimeComponentID, PRODUCT_ID, productID));
        }

        // Commas in the value become dots, so 1,5 is written as 1.5, followed by a space and a
        // newline.
        metricLabel.append(String.format(" %s %s", kpiValue.replaceAll(",", "."), NEW_LINE));
        return metricLabel.toString();
    }

    public static String convertRuntimeStatus(String status, String productId, String runtimeComponentID) {

        // The parameter order (status, productId, runtimeComponentID) differs from the label
        // order; for example, ONLINE, p, rc gives
        // sag_runtime_status{runtimeComponentId="rc",productId="p"} 10 followed by a space and a
        // newline.
        return String.format("%s{%s=\"%s\",%s=\"%s\"} %s %s", SAG_RUNTIME_STATUS_PREFIX, RUNTIME_COMPONENT_ID,runtimeComponentID, PRODUCT_ID, productId,
                getRuntimeStatus(status), NEW_LINE);
    }

    public static String convertRuntimeStatusWithNodeAlias(String status, String nodeAlias, String productId, String runtimeComponentID) {

        return String.format("%s{%s=\"%s\",%s=\"%s\",%s=\"%s\"} %s %s", SAG_RUNTIME_STATUS_PREFIX,NODE_ALIAS, nodeAlias, RUNTIME_COMPONENT_ID,runtimeComponentID, PRODUCT_ID, productId,
                getRuntimeStatus(status), NEW_LINE);
    }

    private static String replaceDots(String text) {
        return text.replaceAll(POINT, UNDERSCORE);
    }

    private static int getRuntimeStatus(String status) {
        for (RuntimeStatus currentStatus : RuntimeStatus.values()) {
            // Matching ignores case, so online and Online both give 10; a null status matches
            // nothing and falls through to -9.
            if (currentStatus.name().equalsIgnoreCase(status)) {
                return currentStatus.status();
            }
        }
        return RuntimeStatus.UNKNOWN.status();

    }

}
