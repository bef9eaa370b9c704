package de.alsavan.geneexpbase.configuration;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import de.alsavan.geneexpbase.GeneExpRuntimeException;
import de.alsavan.java.utilities.FileUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ordered key-value configuration whose String values are parsed on the first typed read, and
 * whose reads can be recorded per tracking key.
 */
public class Parameters extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 14012021L;
	private static final Logger log = LoggerFactory.getLogger(Parameters.class);

	private final Multimap<String, String> trackedParameters = HashMultimap.create();
	private final Set<String> parameterTrackingKeys = new HashSet<>();

	private List<String> keysGivenByHpo;

	/**
	 * Assigns the value under a key pair <tt>key -> value</tt> to a new instance of
	 * {@link Parameters} and returns it. Exists primarily to avoid the verbose
	 * repetition of <tt><pre>
	 * Parameters p = new Parameters();
	 * p.put("foo", "Foo");
	 * </pre></tt>
	 *
	 * @param key
	 * @param value
	 * @return A new {@link Parameters} instance having <tt>value</tt> under
	 *         <tt>key</tt>.
	 */
	public static Parameters of(String key, Object value) {
		final Parameters ret = new Parameters();
		ret.put(key, value);
		return ret;
	}

	/**
	 * Expects a sequence of objects where the even arguments are keys, converted
	 * to strings with {@link Object#toString()}, while the odd arguments are the
	 * associated values. Assigns each pair <tt>key -> value</tt> to a new instance
	 * of {@link Parameters} and returns it.
	 * Exists primarily to avoid the verbose repetition of <tt><pre>
	 * Parameters p = new Parameters();
	 * p.put("foo", "Foo");
	 * </pre></tt>
	 *
	 * @param keysValues
	 * @return A new {@link Parameters} instance having each <tt>value</tt> under
	 *         its <tt>key</tt>.
	 */
	public static Parameters of(Object... keysValues) {
		if (keysValues.length % 2 == 1)
			throw new IllegalArgumentException("There must be an equal number of keys and values.");
		final Parameters ret = new Parameters();
		for (int i = 0; i < keysValues.length; i += 2) {
			final Object key = keysValues[i];
			// Keys are taken from toString(), so a null key throws a NullPointerException.
			ret.put(key.toString(), keysValues[i + 1]);
		}
		return ret;
	}

	public Parameters() {
	}

	/**
	 * 
	 * @param source
	 * @return A Parameter instance filled with the parameters from source
	 * @throws IOException
	 */
	public static Parameters load(File source) throws IOException {
		return new Parameters(new Configuration(source));
	}

	public Parameters(Properties configuration) {
		loadFromProperties(configuration);
	}

	public Parameters(Map<? extends String, ?> m) {
		super(m);
	}

	public Parameters(File file) {
		Properties properties = new Properties();
		try (BufferedReader br = FileUtilities.getReaderFromFile(file)) {
			properties.load(br);
		} catch (IOException e) {
			throw new GeneExpRuntimeException(e);
		}
		loadFromProperties(properties);
	}

	private void loadFromProperties(Properties configuration) {
		for (String key : configuration.stringPropertyNames()) {
			// Property values are stored as raw strings and converted on their first typed read.
			this.put(key, configuration.get(key));
		}
	}

	@Override
	public Object getOrDefault(Object key, Object defaultValue) {
		// Every active tracking key records this name unless the key is absent and the default is
		// returned, so that the tracked sub-configuration can read each recorded name.
		if (containsKey(key))
			parameterTrackingKeys.forEach(k -> trackedParameters.put(k, key.toString()));
		return super.getOrDefault(key, defaultValue);
	}

	@Override
	public Object get(Object key) {
		parameterTrackingKeys.forEach(k -> trackedParameters.put(k, key.toString()));
		Object o = super.get(key);
		// A missing key or a null value throws instead of returning null, so defaulting getters
		// must check with containsKey or super first.
		if (o == null)
			throw new IllegalArgumentException("No value for key " + key + " in the parameter map.");
		return o;
	}

	public <K, V> Map<K, V> getMap(String parameter) {
		return get(parameter, HashMap.class::cast);
	}

	public <K, V> Map<K, V> getMap(String parameter, Map<K, V> defaultValue) {
		// super.get avoids the exception that get throws for an absent key.
		if (super.get(parameter) == null)
			return defaultValue;
		final HashMap map = get(parameter, HashMap.class::cast);
		if (map != null)
			return map;
		return defaultValue;
	}

	public int getInt(String parameter) {
		return get(parameter, Integer::parseInt);
	}

	public double getDouble(String parameter) {
		return get(parameter, Double::parseDouble);
	}

	/**
	 * Converts a String value of the given parameter with the given converter and
	 * stores the converted value back into this map. Non-String values are
	 * returned as they are. Throws an exception if the conversion is not successful.
	 * 
	 * @param <T>
	 * @param parameter
	 * @param conversionFunction
	 * @return The (converted) value of the parameter.
	 */
	public <T> T get(String parameter, Function<String, T> conversionFunction) {
		// The nested get(parameter) records the name again, but the multimap keeps each key-name
		// pair only once.
		parameterTrackingKeys.forEach(k -> trackedParameters.put(k, parameter));
		Object o = get(parameter);
		if (o instanceof String) {
			o = conversionFunction.apply((String) o);
			// The parsed value replaces the string, e.g. "3" becomes Integer 3, so later reads
			// skip parsing. A stored non-String of another type fails the unchecked cast in the
			// caller.
			put(parameter, o);
		}
		return (T) o;
	}

	public String getString(String parameter) {
		final Object o = get(parameter);
		return o instanceof String ? (String) o : String.valueOf(o);
	}

	public boolean getBoolean(String parameter) {
		return get(parameter, Boolean::parseBoolean);
	}

	public boolean getBoolean(String parameter, boolean defaultValue) {
		// A key mapped to null passes this check and then makes getBoolean throw.
		return containsKey(parameter) ? getBoolean(parameter) : defaultValue;
	}

	public String getString(String parameter, String defaultValue) {
		// This overload bypasses tracking and the null check of get.
		final Object o = super.getOrDefault(parameter, defaultValue);
		return o instanceof String ? (String) o : String.valueOf(o);
	}

	public int getInt(String parameter, int defaultValue) {
		return containsKey(parameter) ? getInt(parameter) : defaultValue;
	}

	public double getDouble(String parameter, double defaultValue) {
		return containsKey(parameter) ? getDouble(parameter) : defaultValue;
	}

	@Override
	public String toString() {
		final List<String> lines = new ArrayList<>();
		for (String key : keySet()) {
			// Because get is used here, printing records every key under all active tracking keys.
			lines.add(key + " = " + get(key));
		}
		return String.join("\n", lines);
	}

	public void startParameterUsageTracking(String key) {
		parameterTrackingKeys.add(key);
	}

	public void stopParameterUsageTracking(String key) {
		parameterTrackingKeys.remove(key);
	}

	public Collection<String> getTrackedParameters(String key) {
		return trackedParameters.get(key);
	}

	public boolean isTrackingParameters(String key) {
		return parameterTrackingKeys.contains(key);
	}

	/**
	 * Remembers the keys that are in this map at this point, as if they were
	 * generated by SMAC. Can later be queried by
	 * {@link #getKeysGivenByHpo()} to retrieve all key which were present at this
	 * point.
	 */
	public void setKeysGivenBySmac() {
		// The snapshot holds only the keys present now; keys added later are not included.
		keysGivenByHpo = new ArrayList<>(this.keySet());
	}

	public List<String> getKeysGivenByHpo() {
		// With assertions disabled this returns null, and store(destination, true) then fails on
		// iteration.
		assert keysGivenByHpo != null : "The keys given by SMAC have never been set.";
		return keysGivenByHpo;
	}

	/**
	 * Writes the contents of this instance into a file, one <tt>key = value</tt>
	 * line per entry, using {@link String#valueOf(Object)} for the values.
	 *
	 * @param destination
	 * @param onlyKeysGivenBySmac If set, only the keys remembered by
	 *                            {@link #setKeysGivenBySmac()} are written.
	 * @throws IOException
	 */
	public void store(File destination, boolean onlyKeysGivenBySmac) throws IOException {
		try (BufferedWriter bw = FileUtilities.getWriterToFile(destination)) {
			for (String key : onlyKeysGivenBySmac ? getKeysGivenByHpo() : this.keySet()) {
				bw.write(key);
				bw.write(" = ");
				// Writing also records every written key under active tracking keys.
				bw.write(String.valueOf(get(key)));
				bw.newLine();
			}
		}
	}

	/**
	 * Creates a new parameter set that contains exactly the values, under exactly
	 * the keys this parameter set has whenever {@link #get(Object)} has been called.
	 * {@link #startParameterUsageTracking(String)} must have been called for some
	 * tracking key.
	 * 
	 * @param trackingKey The key for which to return the tracked values; will throw
	 *                    an exception if {@link #startParameterUsageTracking(String)}
	 *                    has not been called for this key.
	 * @return The parameters that were touched with {@link #get(Object)} calls.
	 */
	public Parameters getTrackedSubConfiguration(String trackingKey) {
		// Only keys still being tracked are accepted; after stopParameterUsageTracking this throws
		// even though the recorded names remain.
		if (parameterTrackingKeys == null || parameterTrackingKeys.isEmpty()
				|| !parameterTrackingKeys.contains(trackingKey))
			throw new IllegalArgumentException("The sub configuration for the parameter tracking key '" + trackingKey
					+ "' was requested but this GeneMapperParameters instance did not track for that key.");

		final Collection<String> trackedParameters = getTrackedParameters(trackingKey);
		if (trackedParameters.isEmpty())
			log.warn("The tracked parameter set for the tracking key '{}' is empty.", trackingKey);
		final Parameters subConfiguration = new Parameters();
		// Names recorded by a get of an absent key make get throw here, and these reads are recorded
		// again under the active tracking keys.
		for (final String p : trackedParameters) {
			subConfiguration.put(p, get(p));
		}
		return subConfiguration;
	}
}
