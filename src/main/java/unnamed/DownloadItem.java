/*
 * Describes one download: its url, local path, name split into base and extension, size, type and
 * done flag, and carries it across Parcels. The url constructor takes the name from the url's last
 * path segment through parseNameFromUrl, which passes that segment to splitName. It then builds
 * localPath from an image or temp directory plus getFullName. writeToParcel and readFromParcel
 * must keep the same field order: type, name, extension, localPath, size, url, then done as an
 * int.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DownloadItem implements Parcelable {
   /**
    * Builds a default item, then fills every field from the parcel with readFromParcel.
    */
   public static Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator() {
      public DownloadItem createFromParcel(Parcel parcel) {
         DownloadItem item = new DownloadItem();
         item.readFromParcel(parcel, item);
         return item;
      }

      public DownloadItem[] newArray(int size) {
         return new DownloadItem[size];
      }
   };
   public boolean done;
   public String name;
   public long size;
   public String extension;
   public String localPath;
   public String url;
   public int type;

   public DownloadItem() {
      this.type = 0;
      this.size = 0L;
      this.done = false;
      this.name = "";
      this.extension = "";
      this.localPath = "";
      this.url = "";
   }

   /**
    * Type is fixed at 3. No separator is inserted between the directory string and the full name.
    */
   public DownloadItem(String url, boolean toImageDir) {
      this.size = 0L;
      this.done = false;
      this.type = 3;
      this.url = url;
      this.parseNameFromUrl();
      String dir;
      if(toImageDir) {
         dir = FileUtils.getImageDir();
      } else {
         dir = FileUtils.getTempDir();
      }

      this.localPath = dir + this.getFullName();
   }

   public void parseNameFromUrl() {
      this.parseNameFromUrl(false);
   }

   // Takes the last path segment of the url as the file name; with keepParent the
   // segment before it is kept too, joined by '_'.
   public void parseNameFromUrl(boolean keepParent) {
      if(!TextUtils.isEmpty(this.url)) {
         StringBuilder builder = new StringBuilder();

         for(int index = this.url.length() - 1; index >= 0; --index) {
            char ch = this.url.charAt(index);
            if(ch == 47) {
               if(keepParent) {
                  builder.append('_');
                  keepParent = false;
                  continue;
               }
               break;
            }

            builder.append(ch);
         }

         this.splitName(builder.reverse().toString());
      }
   }

   /**
    * Kind 0 always parses the name from the url. Kinds 1, 2, 3 and 5 do so only when fromUrl is
    * set; otherwise they use the current millis with a "jpg" extension. Any other kind leaves the
    * name unchanged.
    */
   public void setupName(int kind, boolean fromUrl) {
      if(kind != 0) {
         if(kind == 1 || kind == 2 || kind == 3 || kind == 5) {
            if(fromUrl) {
               this.parseNameFromUrl();
            } else {
               this.name = String.valueOf(System.currentTimeMillis());
               this.extension = "jpg";
            }
         }
      } else {
         this.parseNameFromUrl();
      }

   }

   public String getFullName() {
      String fullName;
      // A null or empty extension yields the bare name, so "b" with "png" gives "b.png" and "b"
      // with null gives "b".
      if(this.extension != null && this.extension.length() != 0) {
         fullName = this.name + "." + this.extension;
      } else {
         fullName = this.name;
      }

      return fullName;
   }

   // Splits a file name into base name and extension at the last '.'.
   public void splitName(String fullName) {
      if(!fullName.contains(".")) {
         this.name = fullName;
         this.extension = null;
      } else {
         StringBuilder builder = new StringBuilder();

         char ch;
         // Only the last dot splits the name, so "photo.tar.gz" gives extension "gz" and name
         // "photo.tar". The loop never examines index 0, so ".png" gives extension "png" and an
         // empty name.
         for(int index = fullName.length() - 1; index != 0; --index) {
            ch = fullName.charAt(index);
            if(ch == 46) {
               break;
            }

            builder.append(ch);
         }

         this.extension = builder.reverse().toString();
         // The name keeps the length left after removing the extension and one character for the
         // dot.
         this.name = fullName.substring(0, fullName.length() - this.extension.length() - 1);
      }

   }

   public int describeContents() {
      return 0;
   }

   public void readFromParcel(Parcel parcel, DownloadItem item) {
      item.type = parcel.readInt();
      item.name = parcel.readString();
      item.extension = parcel.readString();
      item.localPath = parcel.readString();
      item.size = parcel.readLong();
      item.url = parcel.readString();
      boolean isDone;
      // Only 1 reads as done; any other int reads as false, which matches writeToParcel's 1/0.
      if(parcel.readInt() == 1) {
         isDone = true;
      } else {
         isDone = false;
      }

      item.done = isDone;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeInt(this.type);
      parcel.writeString(this.name);
      parcel.writeString(this.extension);
      parcel.writeString(this.localPath);
      parcel.writeLong(this.size);
      parcel.writeString(this.url);
      parcel.writeInt(this.done ? 1 : 0);
   }
}
