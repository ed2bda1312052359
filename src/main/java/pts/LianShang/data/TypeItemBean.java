/*
 * Category tree node that parcels itself together with its whole subtree. writeToParcel sends id,
 * name, num and then the children, and readFromParcel reads them back in the same order using the
 * concrete class's CREATOR.
 */
package pts.LianShang.data;

import java.util.ArrayList;

import android.os.Parcel;
import android.os.Parcelable;

/** 分类及其子分类，num为子分类数；子类各有CREATOR */
public abstract class TypeItemBean<T extends TypeItemBean<T>> implements Parcelable {

	private String id;
	private String name;
	private String num;
	private ArrayList<T> list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(num);
		// Each child is written by its own writeToParcel, so the tree goes out recursively; a null
		// list is read back as null.
		out.writeTypedList(list);
	}

	/**
	 * Called from a subclass CREATOR on a fresh instance; the creator builds the child nodes.
	 */
	protected T readFromParcel(Parcel in, Parcelable.Creator<T> creator) {
		id = in.readString();
		name = in.readString();
		num = in.readString();
		list = in.createTypedArrayList(creator);
		@SuppressWarnings("unchecked")
		T self = (T) this;
		return self;
	}
}
