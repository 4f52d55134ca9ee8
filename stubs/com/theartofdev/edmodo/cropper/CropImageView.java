// Replacement for the image cropper library, which no registry here serves (see CropImage):
// only the guideline setting that the app names.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        /**
         * Only ON here; the library also has OFF and ON_TOUCH.
         */
        ON
    }
}
