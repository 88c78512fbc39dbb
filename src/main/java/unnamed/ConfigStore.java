/*
 * Declares a typed key-value configuration contract. Each key carries a name, a value class and a
 * default. Values are read and written per key, and each key reports which override policies it
 * supports and which one applies. Listeners register through a marker interface that has no
 * methods.
 */
package unnamed;

import java.util.Set;

public interface ConfigStore {
    enum OverridePolicy {
        /**
         * 强制覆盖
         */
        ALWAYS_OVERRIDE,
        REQUIRED,
        OPTIONAL,
    }

    /**
     * 键值模型
     *
     * @param <T> 值的类型
     */
    public static abstract class ConfigKey<T> {
        public abstract String getName();

        public abstract Class<T> getValueType();

        /**
         * Typed as Object rather than T, so callers must cast the default to the key's value type
         * themselves.
         */
        public abstract Object getDefaultValue();
    }

    public interface ConfigListener {
    }

    /**
     * 获取所有的key
     */
    Set<ConfigKey<?>> getKeys();


    <T> T get(ConfigKey<T> key);

    boolean contains(ConfigKey<?> key);

    /**
     * 获取配置的覆盖模式
     */
    OverridePolicy getPolicy(ConfigKey<?> key);

    <T> T put(ConfigKey<T> key, T value);

    <T> T getWithPolicy(ConfigKey<T> key, OverridePolicy policy);

    /**
     * 获取支持的覆盖规则
     */
    Set<OverridePolicy> getSupportedPolicies(ConfigKey<?> key);

    void registerListener(ConfigListener listener);
}
