/*
 * Shares one image-changed flag as a static LiveData, so every caller observes the same value.
 * setImageChanged uses setValue, which must run on the main thread.
 */
package dotis.ir.IGT.chat.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ClickItemDownload extends ViewModel {
   private static final MutableLiveData<Boolean> ImageChanged = new MutableLiveData<>();

    public static MutableLiveData<Boolean> getImageChanged() {
        return ImageChanged;
    }

    public static void setImageChanged(Boolean changed) {
        ImageChanged.setValue(changed);
    }
}
