/*
 * News category node; TypeItemBean supplies every field and the parceling, and this class adds
 * only the CREATOR that Parcel requires.
 */
package pts.LianShang.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsTypeItemBean extends TypeItemBean<NewsTypeItemBean> {

	public static final Parcelable.Creator<NewsTypeItemBean> CREATOR = new Parcelable.Creator<NewsTypeItemBean>() {

		@Override
		public NewsTypeItemBean createFromParcel(Parcel in) {
			// Passing CREATOR makes child nodes come back as NewsTypeItemBean too.
			return new NewsTypeItemBean().readFromParcel(in, CREATOR);
		}

		@Override
		public NewsTypeItemBean[] newArray(int size) {
			return new NewsTypeItemBean[size];
		}
	};
}
