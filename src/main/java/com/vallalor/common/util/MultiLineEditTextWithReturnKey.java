package com.vallalor.common.util;

import android.view.inputmethod.EditorInfo;

public final class MultiLineEditTextWithReturnKey {
    public static void activateEnterKey(EditorInfo outAttrs) {
        // Remove IME_FLAG_NO_ENTER_ACTION flag from editor. If this flag is enabled, the InputMethodEditor(IME)
        // will not allow to enter a new line by pressing the ENTER key.
        int flag = outAttrs.imeOptions;
        // imeOptions is written back only when the flag is set, so the other option bits stay as
        // they were.
        if ((flag & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            flag &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            outAttrs.imeOptions = flag;
        }
    }
}
