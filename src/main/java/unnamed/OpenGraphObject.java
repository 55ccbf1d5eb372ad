/*
 * A parcelable share object whose type is stored as the "og:type" string value inherited from
 * ShareObject. The Builder's setType writes that key, readFrom copies an existing object's values
 * and its type into the builder, and build hands the builder to the private constructor. CREATOR
 * rebuilds instances from a Parcel through the ShareObject parcel constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class OpenGraphObject extends ShareObject {

  private OpenGraphObject(Builder builder) {
    super(builder);
  }

  public OpenGraphObject(Parcel parcel) {
    super(parcel);
  }

  public String getType() {
    return getString("og:type");
  }

  public static final Parcelable.Creator<OpenGraphObject> CREATOR =
      new Parcelable.Creator<OpenGraphObject>() {
        @Override
        public OpenGraphObject createFromParcel(Parcel parcel) {
          return new OpenGraphObject(parcel);
        }

        @Override
        public OpenGraphObject[] newArray(int i) {
          return new OpenGraphObject[i];
        }
      };

  public static final class Builder
      extends ShareObject.Builder {

      public OpenGraphObject build() {
        return new OpenGraphObject(this);
      }

      public Builder readFrom(OpenGraphObject model) {
          // A null model leaves the builder unchanged.
          if (model == null) {
              return this;
          }
          return
                  ((Builder)super.readValues(model))
                          .setType(model.getType());
      }

      public Builder readFromParcel(Parcel parcel) {
          return readFrom(
                  (OpenGraphObject)parcel.readParcelable(OpenGraphObject.class.getClassLoader()));
      }
      public OpenGraphObject.Builder setType(final String s) {
          putString("og:type", s);
          return this;
      }
  }

}
