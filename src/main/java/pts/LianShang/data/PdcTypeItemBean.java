/*
 * Product category node; TypeItemBean supplies every field and the parceling, and this class adds
 * only the CREATOR.
 */
package pts.LianShang.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PdcTypeItemBean extends TypeItemBean<PdcTypeItemBean> {

	public static final Parcelable.Creator<PdcTypeItemBean> CREATOR = new Parcelable.Creator<PdcTypeItemBean>() {

		@Override
		public PdcTypeItemBean createFromParcel(Parcel in) {
			// Passing CREATOR makes child nodes come back as PdcTypeItemBean too.
			return new PdcTypeItemBean().readFromParcel(in, CREATOR);
		}

		@Override
		public PdcTypeItemBean[] newArray(int size) {
			return new PdcTypeItemBean[size];
		}
	};
}
