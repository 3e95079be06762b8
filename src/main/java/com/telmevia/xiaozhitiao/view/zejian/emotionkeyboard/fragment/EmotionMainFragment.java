/*
 * Builds an input bar with a text field, an emoji button and a send button, plus a grid of emoji
 * pictures taken from SpanStringUtils.EMOTIONS. onCreateView must run first: it looks up the
 * views, applies the arguments and wires the clicks, and until then the inner EmotionKeyboard
 * methods return early because editText is null. Tapping a grid cell inserts that token at the
 * field's selection. The emoji button switches between the grid and the soft keyboard through
 * EmotionKeyboard, which works on the fragment's own views. Send trims the text, rejects it when
 * empty, clears the field and then passes the text on.
 */
package com.telmevia.xiaozhitiao.view.zejian.emotionkeyboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.view.zejian.emotionkeyboard.utils.SpanStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Input bar for comments: a text field, an emoji button that swaps the soft keyboard for an emoji
 * panel, and 发送, which hands the text to the {@link FasongInter} and clears the field.
 * Arguments: "bind_to_edittext" (the emoji panel writes into the bar's text field) and
 * "hide bar's editText and btn" (the bar shows only the emoji button).
 */
public class EmotionMainFragment extends Fragment implements View.OnClickListener {

    private static final String BIND_TO_EDITTEXT = "bind_to_edittext";
    private static final String HIDE_BAR_EDITTEXT_AND_BTN = "hide bar's editText and btn";

    /**
     * Receives the trimmed, non-empty text; by the time it is called the field has already been
     * cleared.
     */
    public interface FasongInter {
        void onclick(String str);
    }

    /** Switches between the soft keyboard and the emoji panel. */
    public final EmotionKeyboard mEmotionKeyboard = new EmotionKeyboard();

    private EditText editText;
    private Button sendBtn;
    private ImageView emotionBtn;
    private GridView emotionGrid;
    private View contentView;
    private FasongInter fasongInter;
    /**
     * Stays true when the fragment has no arguments, so by default grid taps write into the field.
     */
    private boolean bindToEditText = true;

    /**
     * Creates the fragment through its public no-argument constructor. Any failure, such as an
     * abstract class or a missing constructor, comes back as IllegalArgumentException with the
     * cause attached. args may be null.
     */
    public static Fragment newInstance(Class<? extends Fragment> cls, Bundle args) {
        try {
            Fragment fragment = cls.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + cls, e);
        }
    }

    /** The page content above the bar; the keyboard is closed through its window. */
    public void bindToContentView(View contentView) {
        // Only closeKeyboard reads this, to get a window token; while it is null, the text field's
        // window is used instead.
        this.contentView = contentView;
    }

    public void setOnFasongInter(FasongInter fasongInter) {
        // May stay null: send still clears the field, and the text is then dropped.
        this.fasongInter = fasongInter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_emotion_main, container, false);
        editText = root.findViewById(R.id.emotion_edit);
        sendBtn = root.findViewById(R.id.emotion_send);
        emotionBtn = root.findViewById(R.id.emotion_button);
        emotionGrid = root.findViewById(R.id.emotion_grid);

        // Without arguments both defaults hold: the field is bound and the bar is shown.
        Bundle args = getArguments();
        boolean hideBar = false;
        if (args != null) {
            bindToEditText = args.getBoolean(BIND_TO_EDITTEXT, true);
            hideBar = args.getBoolean(HIDE_BAR_EDITTEXT_AND_BTN, false);
        }
        // The hidden views still exist, so a bound field keeps receiving emoji even while it is
        // not visible.
        if (hideBar) {
            editText.setVisibility(View.GONE);
            sendBtn.setVisibility(View.GONE);
        }

        // 24 dp converted to pixels and truncated, e.g. 48 at density 2.0; the grid pictures use
        // the same size.
        int iconSize = (int) (24 * getResources().getDisplayMetrics().density);
        emotionBtn.setImageDrawable(SpanStringUtils.getEmotionDrawable("[微笑]", iconSize));
        emotionBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        editText.setOnClickListener(this);

        // The LinkedHashMap keeps insertion order, so grid position 0 is "[微笑]". The same list
        // backs both the adapter and the click handler, so a position means the same token in
        // each.
        final List<String> names = new ArrayList<>(SpanStringUtils.EMOTIONS.keySet());
        emotionGrid.setAdapter(new EmotionAdapter(names, iconSize));
        emotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insertEmotion(names.get(position));
            }
        });
        return root;
    }

    private void insertEmotion(String name) {
        if (!bindToEditText || editText == null) {
            return;
        }
        Editable editable = editText.getText();
        // getSelectionStart/End return -1 when there is no selection, hence the clamp to 0. A
        // backwards selection such as start 5, end 2 is reordered to replace 2..5. An empty
        // selection inserts at the caret. The picture is 1.3 times the field's text size.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end),
                SpanStringUtils.getEmotionContent(1, getContext(), editText, name));
    }

    @Override
    public void onClick(View v) {
        if (v == emotionBtn) {
            // While the grid is open, the button brings back the keyboard, which also hides the
            // grid. Otherwise the keyboard is closed before the grid is shown.
            if (emotionGrid.getVisibility() == View.VISIBLE) {
                mEmotionKeyboard.showSoftInput(true);
            } else {
                mEmotionKeyboard.closeKeyboard();
                emotionGrid.setVisibility(View.VISIBLE);
            }
        } else if (v == editText) {
            mEmotionKeyboard.showSoftInput(true);
        } else if (v == sendBtn) {
            // Whitespace-only text counts as empty: a toast is shown and the field keeps its text.
            String content = editText.getText().toString().trim();
            if (content.isEmpty()) {
                Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                return;
            }
            editText.setText("");
            if (fasongInter != null) {
                fasongInter.onclick(content);
            }
        }
    }

    /**
     * An inner class so it can reach the fragment's views. Hosts can call hideSoftInput on it to
     * close both the keyboard and the grid.
     */
    public class EmotionKeyboard {

        /** Closes the emoji panel and opens the soft keyboard, focusing the text field if asked. */
        public void showSoftInput(boolean requestFocus) {
            if (editText == null) {
                return;
            }
            emotionGrid.setVisibility(View.GONE);
            if (requestFocus) {
                editText.requestFocus();
            }
            InputMethodManager imm = inputMethodManager();
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        /** Closes both the soft keyboard and the emoji panel. */
        public void hideSoftInput() {
            if (editText == null) {
                return;
            }
            closeKeyboard();
            emotionGrid.setVisibility(View.GONE);
        }

        /**
         * Unlike hideSoftInput, this leaves the grid's visibility unchanged; onClick relies on
         * that just before it shows the grid.
         */
        void closeKeyboard() {
            InputMethodManager imm = inputMethodManager();
            if (imm == null) {
                return;
            }
            View window = contentView != null ? contentView : editText;
            imm.hideSoftInputFromWindow(window.getWindowToken(), 0);
        }

        /**
         * Null once the fragment is detached from its context; both callers then skip the keyboard
         * call.
         */
        private InputMethodManager inputMethodManager() {
            Context context = getContext();
            return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }

    private class EmotionAdapter extends BaseAdapter {
        private final List<String> names;
        private final int size;

        EmotionAdapter(List<String> names, int size) {
            this.names = names;
            this.size = size;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused only when they are ImageViews. The picture is built fresh
            // for every bind.
            ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            iv.setImageDrawable(SpanStringUtils.getEmotionDrawable(names.get(position), size));
            // The token text, e.g. "[大笑]", serves as the cell's accessibility label.
            iv.setContentDescription(names.get(position));
            return iv;
        }
    }
}
