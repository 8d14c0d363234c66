/*
 * Stand-in for the material-dialogs library's MaterialDialog (the 0.9 builds that have this
 * Builder API are served only for the old support library). Builder puts together a Dialog with
 * an icon and title, a message, a plain or single-choice list from an array resource, an input box,
 * a custom layout and a negative and a positive button, and calls the app's callbacks the way the
 * library does: a plain list reports the tapped item at once; a single-choice list reports the
 * chosen item when the positive button is pressed, or at once when the dialog has no positive
 * button; the input box reports its text on the positive button, which stays disabled while the
 * text is shorter or longer than inputRangeRes allows. Every button closes the dialog after its
 * callback.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface InputCallback {
        void onInput(@NonNull MaterialDialog dialog, CharSequence input);
    }

    private final Builder builder;
    private int selectedIndex;
    private EditText input;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        selectedIndex = builder.selectedIndex;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        setContentView(buildContent());
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private View buildContent() {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(24), dp(20), dp(24), dp(8));
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(20);
            title.setTextColor(0xDE000000);
            if (builder.iconRes != 0) {
                title.setCompoundDrawablesWithIntrinsicBounds(builder.iconRes, 0, 0, 0);
                title.setCompoundDrawablePadding(dp(12));
            }
            root.addView(title);
        }
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(16);
            content.setPadding(0, dp(12), 0, 0);
            root.addView(content);
        }
        if (builder.items != null) {
            root.addView(buildList(context), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (builder.inputCallback != null) {
            input = new EditText(context);
            input.setHint(builder.inputHint);
            input.setText(builder.inputPrefill);
            root.addView(input);
        }
        if (builder.customViewRes != 0) {
            View custom = LayoutInflater.from(context).inflate(builder.customViewRes, root, false);
            if (builder.wrapInScroll) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(custom);
                custom = scroll;
            }
            root.addView(custom);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(android.view.Gravity.END);
        buttons.setPadding(0, dp(12), 0, 0);
        addButton(buttons, builder.negativeText, builder.negativeColorRes, DialogAction.NEGATIVE);
        Button positive = addButton(buttons, builder.positiveText, builder.positiveColorRes, DialogAction.POSITIVE);
        if (input != null && positive != null) {
            watchInputLength(positive);
        }
        root.addView(buttons);
        return root;
    }

    private ListView buildList(Context context) {
        ListView list = new ListView(context);
        boolean singleChoice = builder.singleChoiceCallback != null;
        list.setAdapter(new ArrayAdapter<>(context, singleChoice
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_1, builder.items));
        if (singleChoice) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (selectedIndex >= 0) {
                list.setItemChecked(selectedIndex, true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (builder.listCallback != null) {
                builder.listCallback.onSelection(this, view, position, builder.items[position]);
                dismiss();
            } else if (singleChoice) {
                selectedIndex = position;
                if (builder.positiveText == null) {
                    builder.singleChoiceCallback.onSelection(this, view, position, builder.items[position]);
                    dismiss();
                }
            }
        });
        return list;
    }

    private Button addButton(LinearLayout buttons, CharSequence text, int colorRes, DialogAction action) {
        if (text == null) {
            return null;
        }
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        if (colorRes != 0) {
            button.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }
        button.setOnClickListener(v -> onButton(action));
        buttons.addView(button);
        return button;
    }

    private void watchInputLength(Button positive) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                positive.setEnabled(s.length() >= builder.inputMin
                        && (builder.inputMax <= 0 || s.length() <= builder.inputMax));
            }
        };
        input.addTextChangedListener(watcher);
        watcher.afterTextChanged(input.getText());
    }

    private void onButton(DialogAction action) {
        if (action == DialogAction.POSITIVE) {
            if (builder.singleChoiceCallback != null) {
                builder.singleChoiceCallback.onSelection(this, null, selectedIndex,
                        selectedIndex >= 0 ? builder.items[selectedIndex] : null);
            }
            if (builder.inputCallback != null) {
                builder.inputCallback.onInput(this, input.getText());
            }
            if (builder.onPositive != null) {
                builder.onPositive.onClick(this, action);
            }
        } else if (builder.onNegative != null) {
            builder.onNegative.onClick(this, action);
        }
        dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positiveText, negativeText, inputHint, inputPrefill;
        private int iconRes, positiveColorRes, negativeColorRes, customViewRes, inputMin, inputMax;
        private int selectedIndex = -1;
        private boolean cancelable = true, wrapInScroll;
        private CharSequence[] items;
        private ListCallback listCallback;
        private ListCallbackSingleChoice singleChoiceCallback;
        private InputCallback inputCallback;
        private SingleButtonCallback onPositive, onNegative;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder iconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder items(int arrayRes) {
            this.items = context.getResources().getTextArray(arrayRes);
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder positiveColorRes(int colorRes) {
            this.positiveColorRes = colorRes;
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            this.negativeColorRes = colorRes;
            return this;
        }

        /** The neutral colour is taken for the library's sake; these dialogs show no neutral button. */
        public Builder neutralColorRes(int colorRes) {
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            this.wrapInScroll = wrapInScrollView;
            return this;
        }

        /** Allowed input length; the error colour is not used by this stand-in. */
        public Builder inputRangeRes(int minLength, int maxLength, int errorColorRes) {
            this.inputMin = minLength;
            this.inputMax = maxLength;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
