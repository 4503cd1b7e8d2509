package com.renvovel.graceconsultant.player.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that drops emoji from typed or pasted text. setMaxLen caps the length on top of that.
 */
public class ContainsEmojiEditText extends EditText {

    private final InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = null;
            for (int i = start; i < end; ) {
                int cp = Character.codePointAt(source, i);
                int len = Character.charCount(cp);
                if (isEmoji(cp)) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.appendCodePoint(cp);
                }
                i += len;
            }
            // null keeps the input as it is
            return kept;
        }
    };

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Keeps the filters from XML (e.g. android:maxLength) and adds the emoji filter.
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = emojiFilter;
        setFilters(filters);
    }

    /**
     * 限制最大输入字数
     */
    public void setMaxLen(int maxLen) {
        setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(maxLen)});
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)    // pictographs, emoticons, transport, flags
                || (cp >= 0x2600 && cp <= 0x27BF)  // misc symbols, dingbats
                || (cp >= 0x2B00 && cp <= 0x2BFF)  // arrows and stars
                || (cp >= 0xFE00 && cp <= 0xFE0F)  // variation selectors
                || cp == 0x200D || cp == 0x20E3    // zero-width joiner, keycap
                || Character.getType(cp) == Character.SURROGATE;
    }
}
