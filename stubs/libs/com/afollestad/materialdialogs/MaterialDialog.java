/*
 * Stand-in for material-dialogs (com.afollestad.materialdialogs): its builder chain over the
 * platform's AlertDialog, with message, buttons, single and multiple choice lists and a custom view.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the platform's AlertDialog, whereas the library's MaterialDialog lays out its own views
 * on a plain Dialog subclass, so AlertDialog methods work on this class but not on the library's.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackMultiChoice {
        boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text);
    }

    private final Builder builder;
    private ListView list;
    private int selectedIndex;

    private MaterialDialog(Builder b) {
        // Takes the context's default alert-dialog theme, while the library styles the dialog with
        // its own light or dark Material theme.
        super(b.context);
        builder = b;
        selectedIndex = b.selectedIndex;
        setTitle(b.title);
        if (b.content != null)
            setMessage(b.content);
        if (b.icon != 0)
            setIcon(b.icon);
        setCancelable(b.cancelable);
        setOnDismissListener(b.dismissListener);
        addButton(BUTTON_POSITIVE, b.positiveText, DialogAction.POSITIVE);
        addButton(BUTTON_NEGATIVE, b.negativeText, DialogAction.NEGATIVE);
        addButton(BUTTON_NEUTRAL, b.neutralText, DialogAction.NEUTRAL);
        if (b.items != null) {
            setView(makeList());
        } else if (b.customView != 0) {
            View view = LayoutInflater.from(b.context).inflate(b.customView, null);
            if (b.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(b.context);
                scrollView.addView(view);
                view = scrollView;
            }
            setView(view);
        }
    }

    private void addButton(int which, CharSequence text, final DialogAction action) {
        if (text == null)
            return;
        setButton(which, text, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                onButton(action);
            }
        });
    }

    private void onButton(DialogAction action) {
        SingleButtonCallback callback = action == DialogAction.POSITIVE ? builder.onPositive
                : action == DialogAction.NEGATIVE ? builder.onNegative : builder.onNeutral;
        if (callback != null)
            callback.onClick(this, action);
        if (action != DialogAction.POSITIVE)
            return;
        if (builder.singleChoice != null && !builder.alwaysCallSingleChoice)
            builder.singleChoice.onSelection(this, null, selectedIndex,
                    selectedIndex >= 0 ? builder.items[selectedIndex] : null);
        if (builder.multiChoice != null) {
            Integer[] indices = getSelectedIndices();
            CharSequence[] texts = new CharSequence[indices.length];
            for (int i = 0; i < indices.length; i++)
                texts[i] = builder.items[indices[i]];
            builder.multiChoice.onSelection(this, indices, texts);
        }
    }

    private ListView makeList() {
        final boolean multi = builder.multiChoice != null;
        list = new ListView(builder.context);
        list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<CharSequence>(builder.context, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, builder.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(builder.itemsGravity.gravity);
                return view;
            }
        });
        if (multi) {
            setSelectedIndices(builder.initialSelection);
        } else if (selectedIndex >= 0) {
            list.setItemChecked(selectedIndex, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (multi)
                    return;
                int previous = selectedIndex;
                selectedIndex = position;
                if (builder.alwaysCallSingleChoice && builder.singleChoice != null
                        && !builder.singleChoice.onSelection(MaterialDialog.this, view, position, builder.items[position])) {
                    selectedIndex = previous;
                    list.setItemChecked(position, false);
                    if (previous >= 0)
                        list.setItemChecked(previous, true);
                }
            }
        });
        return list;
    }

    @Override
    protected void onStart() {
        super.onStart();
        TextView message = (TextView) findViewById(android.R.id.message);
        if (message != null) {
            message.setGravity(builder.contentGravity.gravity);
            // A colour of 0 counts as unset here, so fully transparent black is ignored, whereas
            // the library records that a content colour was set and applies it even when it is 0.
            if (builder.contentColor != 0)
                message.setTextColor(builder.contentColor);
        }
        View title = findViewById(getContext().getResources().getIdentifier("alertTitle", "id", "android"));
        if (title instanceof TextView)
            ((TextView) title).setGravity(builder.titleGravity.gravity);
    }

    public ListView getListView() {
        return list;
    }

    public Integer[] getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; list != null && i < builder.items.length; i++)
            if (list.isItemChecked(i))
                indices.add(i);
        return indices.toArray(new Integer[0]);
    }

    public void setSelectedIndices(Integer[] indices) {
        if (list == null)
            return;
        list.clearChoices();
        if (indices != null)
            for (Integer index : indices)
                list.setItemChecked(index, true);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positiveText, negativeText, neutralText;
        private int icon, contentColor, customView;
        private boolean cancelable = true, wrapInScrollView, alwaysCallSingleChoice;
        private GravityEnum titleGravity = GravityEnum.START, contentGravity = GravityEnum.START,
                itemsGravity = GravityEnum.START;
        private SingleButtonCallback onPositive, onNegative, onNeutral;
        private CharSequence[] items;
        private int selectedIndex = -1;
        private Integer[] initialSelection;
        private ListCallbackSingleChoice singleChoice;
        private ListCallbackMultiChoice multiChoice;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder iconRes(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder positiveText(int text) {
            return positiveText(context.getText(text));
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder negativeText(int text) {
            return negativeText(context.getText(text));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder neutralText(CharSequence text) {
            neutralText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder contentColor(int color) {
            contentColor = color;
            return this;
        }

        public Builder titleGravity(GravityEnum gravity) {
            titleGravity = gravity;
            return this;
        }

        public Builder contentGravity(GravityEnum gravity) {
            contentGravity = gravity;
            return this;
        }

        public Builder itemsGravity(GravityEnum gravity) {
            itemsGravity = gravity;
            return this;
        }

        /** The platform lays its buttons out itself. */
        public Builder buttonsGravity(GravityEnum gravity) {
            return this;
        }

        public Builder items(int arrayRes) {
            return items(context.getResources().getTextArray(arrayRes));
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            singleChoice = callback;
            return this;
        }

        public Builder alwaysCallSingleChoiceCallback() {
            alwaysCallSingleChoice = true;
            return this;
        }

        public Builder itemsCallbackMultiChoice(Integer[] initialSelection, ListCallbackMultiChoice callback) {
            this.initialSelection = initialSelection;
            multiChoice = callback;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        /**
         * Accepted even when content or items are set, and items then win over the layout, whereas
         * the library's customView throws IllegalStateException when content or items are already
         * set.
         */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            customView = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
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
