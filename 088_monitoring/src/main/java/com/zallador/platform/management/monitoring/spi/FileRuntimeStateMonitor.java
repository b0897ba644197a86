package com.zallador.platform.management.monitoring.spi;

import com.zallador.platform.management.common.monitoring.KpiValue;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

/**
 * The Class FileRuntimeStateMonitor.
 * 
 * Interprets data provided by a file as runtime state source.
 * 
 */
// Registered per configuration (its runtimeComponentId, category and kpi1..kpi3).
@Component(service = RuntimeStateMonitor.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class FileRuntimeStateMonitor implements RuntimeStateMonitor {
	public static final String PROPERTY_KPI = "kpi";
	public static final String EXT_CSV = ".csv";
	/**
	 * A relative path resolved under the suite install directory, giving for example
	 * <install>/profiles/SPM/logs/monitoring/<componentId>.csv.
	 */
	public static final String KPI_VALUES_FILE_FOLDER = "profiles"
			+ File.separatorChar + "SPM" + File.separatorChar + "logs"
			+ File.separatorChar + "monitoring" + File.separatorChar;

	private static final String UTF8_ENCODING = "UTF-8";
	private static final String EMPTY_VALUE = "0";

	private static final Logger logger = LoggerFactory
			.getSlf4jLogger(FileRuntimeStateMonitor.class);

	private final List<String> configuredKpiDefinitions = new ArrayList<>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.platform.management.monitoring.spi.RuntimeStateMonitor
	 * #getRuntimeState(com.zallador.platform.management.inventory.spi.
	 * RuntimeComponentEx)
	 */
	@Override
	public RuntimeState getRuntimeState(RuntimeComponentEx runtimeComponent) {
		RuntimeStateEx rs = RuntimeStateFactory.createRuntimeState(runtimeComponent);

		File kpiValuesFile = getKpiValuesFile(runtimeComponent);
		try {
			// An I/O error is only logged at debug level. KPIs read before the error stay in the
			// state, and the state is still returned.
			readKpiValues(rs, kpiValuesFile);
		} catch (IOException e) {
			logger.debug("I/O error occured while reading KPI values file", e);
		}

		return rs;
	}

	/**
	 * Gets the kpi file for the given runtime component.
	 * 
	 * @param runtimeComponent
	 *            Runtime component
	 * @return KPI values file, or null if no runtime component is given
	 */
	public File getKpiValuesFile(RuntimeComponentEx runtimeComponent) {
		if (runtimeComponent == null) {
			return null;
		}

        // The component's product must be non-null here. A null component returns null, which
        // readKpiValues treats the same as a missing file.
        return new File(runtimeComponent.getProduct().getSuiteInstallDirectory(),
                KPI_VALUES_FILE_FOLDER + runtimeComponent.getId() + EXT_CSV);
	}

	/**
	 * Read kpi values from file.
	 * 
	 * @param rs
	 *            Runtime state to which KPI values should be added
	 * @param kpiValuesFile
	 *            File with KPI values
	 * @throws IOException
	 *             I/O error occured while reading file
	 */
	public void readKpiValues(RuntimeStateEx rs, File kpiValuesFile)
			throws IOException {
		if (rs == null) {
			return;
		}
		// Configured definitions use the same comma-separated line format as the file.
		if ((kpiValuesFile == null) || (!kpiValuesFile.exists())) {
			// no file available, use the KPI definitions from the configuration
			for (String line : configuredKpiDefinitions) {
				rs.addKpi(createKpiValue(line));
			}
			return;
		}

		// The file is decoded as UTF-8. Every line becomes a KPI, and a blank line gives a KPI
		// with an empty id and value "0".
		try (FileInputStream fis = new FileInputStream(kpiValuesFile);
				InputStreamReader is = new InputStreamReader(fis, Charset.forName("UTF-8"));
				BufferedReader r = new BufferedReader(is);) {
			String line;
			while ((line = r.readLine()) != null) {
				rs.addKpi(createKpiValue(line));
			}
		}

	}

	/**
	 * Creates the {@link KpiValue} from comma delimited data.
	 * 
	 * @param data
	 *            Data
	 * @return the kpi value
	 */
	public KpiValue createKpiValue(String data) {
		if (data == null) {
			throw new IllegalArgumentException(
					"kpi value data must not be null");
		}
		// split drops trailing empty fields, so "cpu,CPU,%,," yields 3 tokens and the value falls
		// back to "0". A line of only commas yields no tokens and throws. tokens is never null.
		String[] tokens = data.split(",");
		if ((tokens == null) || (tokens.length < 1)) {
			throw new IllegalArgumentException("Invalid kpi value data: " + data);
		}

		int n = 0;
		// Field order is id, display name, unit, value, maximum, marginal, critical. A missing
		// display name defaults to the id.
		String kpiId = tokens[n++];
		String displayName = getValueFromArray(tokens, n++, kpiId);
		String unit = getValueFromArray(tokens, n++, "");
		String value = getValueFromArray(tokens, n++, "");
		// The maximum string is passed on unchanged, even if it does not parse. The parsed number
		// only sets default thresholds: 200 gives 180 and 190, while an absent or bad maximum
		// gives 90 and 95.
		String maximum = getValueFromArray(tokens, n++, "100");
		int max;
		try {
			max = Integer.parseInt(maximum);
		} catch (NumberFormatException e) {
			max = 100;
		}
		String marginal = getValueFromArray(tokens, n++,
				String.valueOf(Math.round(max * .9)));
		String critical = getValueFromArray(tokens, n++,
				String.valueOf(Math.round(max * .95)));

		// Only an empty value is replaced; a value made of spaces is kept as is.
		if (value.isEmpty()) {
			value = EMPTY_VALUE;
		}
		
		return RuntimeStateFactory.createKpi(kpiId, displayName, value, unit, maximum, marginal, critical);

	}

	/**
	 * Gets string value from array. Returns <code>defaultValue</code> if the
	 * array is not big enough.
	 * 
	 * @param array
	 *            Array to get value from
	 * @param index
	 *            Index of value to return
	 * @param defaultValue
	 *            Value to return if the <code>array</code> doesn't contain a
	 *            value at position <code>index</code>.
	 * @return the string from array
	 */
	private String getValueFromArray(String[] array, int index,
			String defaultValue) {
		// Only the upper bound is checked. Callers pass indexes counting up from 1.
		if (array.length > index) {
			return array[index];
		}
		return defaultValue;
	}

	/**
	 * Activate.
	 * 
	 * @param props
	 *            the props
	 */
	@Activate
	public void activate(Map<String, String> props) {
		if (props == null) {
			return;
		}
		// Only kpi1 to kpi3 are read, so kpi4 and above are ignored. Calling activate again
		// without deactivate appends duplicates.
		for (int i = 1; i < 4; i++) {
			String kpiDef = props.get(PROPERTY_KPI + i);
			if ((kpiDef != null) && (kpiDef.length() > 0)) {
				configuredKpiDefinitions.add(kpiDef);
			}
		}
	}

	/**
	 * Deactivate.
	 */
	@Deactivate
	public void deactivate() {
		configuredKpiDefinitions.clear();
	}
}
