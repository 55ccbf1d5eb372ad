/*
 * Keeps every value of a share model in one Bundle that a Builder fills and a Parcel carries
 * whole. Subclasses supply the concrete model and builder.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Share-model value object kept in a Bundle.
 */
public abstract class ShareObject implements Parcelable {
    public final Bundle bundle;

    public ShareObject(Builder builder) {
        // Clones the builder's bundle, so later top-level puts on the builder leave this object
        // unchanged.
        this.bundle = (Bundle) builder.bundle.clone();
    }

    public ShareObject(Parcel parcel) {
        this.bundle = parcel.readBundle(ShareObject.Builder.class.getClassLoader());
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(bundle);
    }

    public abstract static class Builder {
        public Bundle bundle = new Bundle();

        public Builder putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder readValues(ShareObject model) {
            // A null model adds nothing, and keys already in the builder are overwritten by the
            // model's values.
            if (model != null) {
                bundle.putAll(model.bundle);
            }
            return this;
        }
    }
}
