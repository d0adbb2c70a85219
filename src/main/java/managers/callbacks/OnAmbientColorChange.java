/*
 * Callbacks for changes to three separate colour values, each passed as an int.
 */
package managers.callbacks;

public interface OnAmbientColorChange {

    void onPrimaryColorChange(int color);

    void onSecondaryColorChange(int color);

    void onBackColorChange(int color);
}
