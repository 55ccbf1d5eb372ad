/*
 * Value implementation of ParameterizedType that stores the type arguments, owner type and raw
 * type as given and compares them by content. equals compares the argument arrays element by
 * element and treats a null owner or raw type as matching only null. hashCode mixes the same three
 * parts, so instances built from equal parts are equal and hash alike. getActualTypeArguments
 * returns the stored array itself.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

public class ParameterizedTypeImpl implements ParameterizedType {

    public final Type[] actualTypeArguments;

    public final Type ownerType;

    public final Type rawType;

    public ParameterizedTypeImpl(Type[] actualTypeArguments, Type ownerType, Type rawType) {
        this.actualTypeArguments = actualTypeArguments;
        this.ownerType = ownerType;
        this.rawType = rawType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requiring the exact same class means only another ParameterizedTypeImpl can be equal,
        // not another ParameterizedType with the same parts.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ParameterizedTypeImpl that = (ParameterizedTypeImpl) o;
        if (!Arrays.equals(this.actualTypeArguments, that.actualTypeArguments)) {
            return false;
        }
        if (this.ownerType != null) {
            if (!this.ownerType.equals(that.ownerType)) {
                return false;
            }
        } else if (that.ownerType != null) {
            return false;
        }
        if (this.rawType != null) {
            return this.rawType.equals(that.rawType);
        }
        return that.rawType == null;
    }

    @Override
    public int hashCode() {
        // The fields are combined with multiplier 31 in the same order equals checks them, and a
        // null part contributes 0.
        int result = Arrays.hashCode(this.actualTypeArguments);
        result = 31 * result + (this.ownerType != null ? this.ownerType.hashCode() : 0);
        result = 31 * result + (this.rawType != null ? this.rawType.hashCode() : 0);
        return result;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return this.actualTypeArguments;
    }

    @Override
    public Type getOwnerType() {
        return this.ownerType;
    }

    @Override
    public Type getRawType() {
        return this.rawType;
    }
}
