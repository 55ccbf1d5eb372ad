/*
 * Holds a course id, name and note and moves them through an Android Parcel in a fixed order: the
 * long id, then name, then note. writeToParcel and readFields must keep the same order, or values
 * land in the wrong fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class RankingCourse implements Parcelable {
   public static Parcelable.Creator<RankingCourse> CREATOR = new Creator<RankingCourse>() {
      @Override
      public RankingCourse createFromParcel(Parcel in) {
         RankingCourse model = new RankingCourse();
         readFromParcel(in, model);
         return model;
      }

      @Override
      public RankingCourse[] newArray(int size) {
         return new RankingCourse[size];
      }
   };

   /**
    * -1 and empty strings are the defaults before any fields are read; readString can still set a
    * field to null if null was written.
    */
   public long id = -1L;
   public String name = "";
   public String note = "";

   public static void readFromParcel(Parcel in, RankingCourse outModel) {
      RankingCourse.readFields(in, outModel);
   }
   
   public static void readFields(Parcel in, RankingCourse outModel) {
      outModel.id = in.readLong();
      outModel.name = in.readString();
      outModel.note = in.readString();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      out.writeLong(this.id);
      out.writeString(this.name);
      out.writeString(this.note);
   }
}
