/*
 * One spec group that can be put in a Parcel. writeToParcel and CREATOR must use the same field
 * order: id, then name, then a count, then key-value pairs. Any change to one side must be made to
 * the other as well.
 */
package pts.LianShang.data;

import java.util.HashMap;
import java.util.LinkedHashMap;

import android.os.Parcel;
import android.os.Parcelable;

/** 商品的一组规格（如颜色），选项名到值 */
public class PdcDetailBufItem implements Parcelable {

	public String id;
	private String name;
	private HashMap<String, String> array;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public HashMap<String, String> getArray() {
		return array;
	}

	public void setArray(HashMap<String, String> array) {
		this.array = array;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		// Writes -1 for a null map so that reading can tell null from empty. For example, a map
		// with two options writes 2 and then four strings.
		out.writeInt(array == null ? -1 : array.size());
		if (array != null) {
			for (String label : array.keySet()) {
				out.writeString(label);
				out.writeString(array.get(label));
			}
		}
	}

	public static final Parcelable.Creator<PdcDetailBufItem> CREATOR = new Parcelable.Creator<PdcDetailBufItem>() {

		@Override
		public PdcDetailBufItem createFromParcel(Parcel in) {
			PdcDetailBufItem item = new PdcDetailBufItem();
			item.id = in.readString();
			item.name = in.readString();
			int size = in.readInt();
			// Only a count of 0 or more builds a map, so -1 leaves array null and 0 gives an empty
			// map.
			if (size >= 0) {
				// A LinkedHashMap keeps the pairs in the order they were written, which is the
				// iteration order of the source map.
				item.array = new LinkedHashMap<String, String>();
				for (int i = 0; i < size; i++) {
					item.array.put(in.readString(), in.readString());
				}
			}
			return item;
		}

		@Override
		public PdcDetailBufItem[] newArray(int size) {
			return new PdcDetailBufItem[size];
		}
	};
}
