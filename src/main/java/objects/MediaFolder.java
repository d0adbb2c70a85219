/*
 * Wraps a folder File with an item count and a selection flag, can be sent between components as a
 * Parcelable, and builds comparators that sort folders by their name or by their count.
 */
package objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Comparator;

public class MediaFolder implements Parcelable {

	private int count = 0;
	private File file;
	private boolean selected;


	public MediaFolder(File file, int count) {
		this.file = file;
		this.count = count;
	}


	/**
	 * The count stays at 0 when this constructor is used.
	 */
	public MediaFolder(File file) {
		this.file = file;
	}

	/**
	 * Reads the fields back in the order writeToParcel wrote them, file first and then count;
	 * selected is not parceled, so a copy made from a parcel always starts unselected.
	 */
	protected MediaFolder(Parcel in) {
		file = (File) in.readSerializable();
		count = in.readInt();
	}

	public static final Creator<MediaFolder> CREATOR = new Creator<MediaFolder>() {
		@Override
		public MediaFolder createFromParcel(Parcel in) {
			return new MediaFolder(in);
		}

		@Override
		public MediaFolder[] newArray(int size) {
			return new MediaFolder[size];
		}
	};


	public static Comparator<MediaFolder> getComparator(MediaFolder.SortParameter... sortParameters) {
		return new MediaFolder.MediaFolderComparator(sortParameters);
	}


	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Returns the wrapped File itself rather than a copy.
	 */
	public File toFile() {
		return file;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(file);
		dest.writeInt(count);
	}

	public enum SortParameter {
		TITLE_ASCENDING,
		NUMBER_ASCENDING
	}

	private static class MediaFolderComparator implements Comparator<MediaFolder> {
		private MediaFolder.SortParameter[] parameters;

		private MediaFolderComparator(MediaFolder.SortParameter[] parameters) {
			this.parameters = parameters;
		}

		@Override
		public int compare(MediaFolder o1, MediaFolder o2) {
			int comparison = 0;

			for (MediaFolder.SortParameter parameter : parameters) {
				switch (parameter) {
					case TITLE_ASCENDING:
						// Compares only the last path segment, case-sensitively: "Rock" sorts
						// before "jazz" because 'R' (82) is less than 'j' (106).
						comparison = o1.file.getName().compareTo(o2.file.getName());

						if (comparison != 0) return comparison;
						break;

					case NUMBER_ASCENDING:
						// Compares counts by the sign of their difference, so the smaller count
						// comes first. If every key ties, the method returns 0.
						if (o1.count - o2.count > 0) {
							return 1;
						}

						if (o1.count - o2.count < 0) {
							return -1;
						}
						break;
				}
			}

			return comparison;

		}

	}
}
