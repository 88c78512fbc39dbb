/*
 * Immutable config key made of a name, a value type and a default value, with equality based on
 * those three values. The constructor rejects a null id or value class but accepts a null default.
 */
package unnamed;

public final class ConfigOption<T> extends ConfigStore.ConfigKey<T> {
    public final String id;
    public final Class<T> valueClass;
    public final Object token;

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Option{id=");
        builder.append(this.id);
        builder.append(", valueClass=");
        builder.append(this.valueClass);
        builder.append(", token=");
        builder.append(this.token);
        builder.append("}");
        return builder.toString();
    }

    public ConfigOption(String str, Class<T> cls, Object obj) {
        if (str == null) {
            throw new NullPointerException("Null id");
        } else {
            this.id = str;
            if (cls == null) {
                throw new NullPointerException("Null valueClass");
            } else {
                this.valueClass = cls;
                this.token = obj;
            }
        }
    }

    @Override
    public final String getName() {
        return this.id;
    }

    @Override
    public final Class<T> getValueType() {
        return this.valueClass;
    }

    @Override
    public final Object getDefaultValue() {
        // The token serves as the default value and may be null.
        return this.token;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        if (obj == this) {
            return true;
        }
        // Compares through the ConfigKey getters, so any ConfigKey with the same name, type and
        // default counts as equal, not only a ConfigOption.
        if (obj instanceof ConfigStore.ConfigKey) {
            ConfigStore.ConfigKey other = (ConfigStore.ConfigKey) obj;
            if (this.id.equals(other.getName()) && this.valueClass.equals(other.getValueType())) {
                if (this.token == null ? other.getDefaultValue() == null : this.token.equals(other.getDefaultValue())) {
                    z = true;
                }
            }
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // Mixes the three fields with the multiplier 1000003, using the same fields that equals
        // compares so equal options hash alike; a null default contributes 0.
        return (((this.id.hashCode() ^ 1000003) * 1000003) ^ this.valueClass.hashCode()) * 1000003 ^ (this.token == null ? 0 : this.token.hashCode());
    }

}
