/*
 * Static helpers wrap MaterialDialog builders and a Persian date picker so that every dialog looks
 * the same: black content text, start-aligned title and body, and end-aligned buttons. The message
 * dialogs cast the Context to Activity and post the build to its UI thread through runOnUiThread,
 * so they can be called from any thread but need an Activity. The list, multi-choice and
 * custom-view helpers build on the caller's thread. The shorter single-action overloads chain into
 * the seven-argument one, filling in an empty title, the OK text and icon 0.
 */
package com.elvodor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvodor.R;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class MaterialDialogUtils {

    /**
     * Static, so it outlives any Activity that showed it; the dismiss helper checks this field
     * before the other one.
     */
    private static AlertDialog simpleDialog;
    /**
     * Closed by the dismiss helper only when simpleDialog is null.
     */
    private static MaterialDialog dialogIndeterminateDialogHorizontal;

    /**
     * Dismisses at most one dialog per call: simpleDialog if it is set, otherwise the horizontal
     * one. The catch covers the Activity cast and the posting, so a non-Activity Context is
     * silently ignored. Anything thrown later inside run() on the UI thread falls outside this
     * try.
     */
    public static void dismissIndeterminateDialogHorizontal(final Context context) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //  Do something on UI thread
                    if (simpleDialog != null)
                        simpleDialog.dismiss();
                    else if (dialogIndeterminateDialogHorizontal != null)
                        dialogIndeterminateDialogHorizontal.dismiss();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Two-button confirm dialog with OK and Cancel texts from resources and a callback for each.
     * There is no catch here, so a Context that is not an Activity throws ClassCastException back
     * to the caller.
     */
    public static void showBasicMessageDialog(final Context context, final String message, final MaterialDialog.SingleButtonCallback onPositive
            , final MaterialDialog.SingleButtonCallback onNegative, final boolean cancelable) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(context)
                        .content(message)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .cancelable(cancelable)
                        .onNegative(onNegative)
                        .onPositive(onPositive)
                        .contentColor(Color.BLACK)
                        .titleGravity(GravityEnum.START)
                        .contentGravity(GravityEnum.START)
                        .buttonsGravity(GravityEnum.END)
                        .show();
            }
        });
    }

    /**
     * Passes an empty title and icon 0, so the call reaches the no-icon branch of the
     * seven-argument overload with OK as the button text.
     */
    public static void showBasicMessageDialogWithSingleAction(final Context context, final String message, final MaterialDialog.SingleButtonCallback onPositive
            , final boolean cancelable) {
        showBasicMessageDialogWithSingleAction(context, "", message, onPositive, context.getString(R.string.ok), 0, cancelable);
    }

    /**
     * Same as the full overload but with the OK string as the button text; a non-zero icon is used
     * as a drawable resource id.
     */
    public static void showBasicMessageDialogWithSingleAction(final Context context, final String title, final String message, final MaterialDialog.SingleButtonCallback onPositive
            , final int icon, final boolean cancelable) {
        showBasicMessageDialogWithSingleAction(context, title, message, onPositive, context.getString(R.string.ok), icon, cancelable);
    }

    /**
     * Single-button message dialog with no negative button. It closes through the positive button
     * or, when cancelable is true, by cancelling.
     */
    public static void showBasicMessageDialogWithSingleAction(final Context context, final String title, final String message, final MaterialDialog.SingleButtonCallback onPositive
            , final String positive, final int icon, final boolean cancelable) {
        // Icon 0 works as the no-icon marker: this branch never calls iconRes, while the else
        // branch passes icon as a resource id. The two builders are otherwise identical, so any
        // style change must be made in both.
        if (icon == 0) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialDialog.Builder(context)
                            .content(message)
                            .positiveText(positive)
                            .title(title)
                            .cancelable(cancelable)
                            .onPositive(onPositive)
                            .contentColor(Color.BLACK)
                            .titleGravity(GravityEnum.START)
                            .contentGravity(GravityEnum.START)
                            .buttonsGravity(GravityEnum.END)
                            .show();
                }
            });

        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialDialog.Builder(context)
                            .content(message)
                            .positiveText(positive)
                            .title(title)
                            .iconRes(icon)
                            .cancelable(cancelable)
                            .onPositive(onPositive)
                            .contentColor(Color.BLACK)
                            .titleGravity(GravityEnum.START)
                            .contentGravity(GravityEnum.START)
                            .buttonsGravity(GravityEnum.END)
                            .show();
                }
            });
        }
    }

    /**
     * Same confirm layout as the resource-text version, but the caller supplies both button
     * labels.
     */
    public static void showBasicMessageDialog(final Context context, final String message, final MaterialDialog.SingleButtonCallback onPositive
            , final MaterialDialog.SingleButtonCallback onNegative, final String positive,
                                              final String negative, final boolean cancelable) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(context)
                        .content(message)
                        .positiveText(positive)
                        .negativeText(negative)
                        .cancelable(cancelable)
                        .onNegative(onNegative)
                        .onPositive(onPositive)
                        .contentColor(Color.BLACK)
                        .titleGravity(GravityEnum.START)
                        .contentGravity(GravityEnum.START)
                        .buttonsGravity(GravityEnum.END)
                        .show();
            }
        });
    }

    /**
     * Shows both OK and Cancel but registers only onPositive, so pressing Cancel closes the dialog
     * without calling back.
     */
    public static void showBasicMessageDialog(final Context context, final String message, final MaterialDialog.SingleButtonCallback onPositive, final boolean cancelable) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(context)
                        .content(message)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .cancelable(cancelable)
                        .onPositive(onPositive)
                        .contentColor(Color.BLACK)
                        .titleGravity(GravityEnum.START)
                        .contentGravity(GravityEnum.START)
                        .buttonsGravity(GravityEnum.END)
                        .show();

            }
        });
    }

    /**
     * Opens on today's date from a fresh PersianCalendar. A non-null onlyFuture becomes the
     * earliest selectable day, while null leaves past dates selectable. Tag is the fragment tag
     * under which the picker is added to fragmentManager.
     */
    public static void showDatePickerDialog(DatePickerDialog.OnDateSetListener onDateSetListener, FragmentManager fragmentManager, String Tag, PersianCalendar onlyFuture) {
        PersianCalendar calendar = new PersianCalendar();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(onDateSetListener,
                calendar.getPersianYear(),
                calendar.getPersianMonth(),
                calendar.getPersianDay()
        );
        if (onlyFuture != null) {
            datePickerDialog.setMinDate(onlyFuture);
        }
        datePickerDialog.show(fragmentManager, Tag);
    }

    /**
     * Items come from an array resource id, and -1 preselects nothing. The dialog is built and
     * shown on the caller's thread with no Activity cast.
     */
    public static void showSingleChoiceListDialog(final Context context, String title, int titleItems, MaterialDialog.ListCallbackSingleChoice click) {
        new MaterialDialog.Builder(context)
                .title(title)
                .items(titleItems)
                .itemsCallbackSingleChoice(-1, click)
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .itemsGravity(GravityEnum.END)
                .buttonsGravity(GravityEnum.END)
                .contentColor(Color.BLACK)
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * Takes a String array instead of a resource id. alwaysCallSingleChoiceCallback makes click
     * fire on every item tap, not only when OK is pressed, and onDismiss runs whenever the dialog
     * closes.
     */
    public static void showSingleChoiceListDialog(final Context context, String title, String[] items, DialogInterface.OnDismissListener onDismiss, MaterialDialog.ListCallbackSingleChoice click) {
        new MaterialDialog.Builder(context)
                .title(title)
                .items(items)
                .dismissListener(onDismiss)
                .itemsCallbackSingleChoice(-1, click)
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .itemsGravity(GravityEnum.END)
                .contentColor(Color.BLACK)
                .buttonsGravity(GravityEnum.END)
                .positiveText(R.string.ok)
                .alwaysCallSingleChoiceCallback()
                .show();
    }

    /**
     * Returns the shown dialog so the caller can keep it, for example to change the selection from
     * neutralClick. initialSelection lists the item indices that are checked on open. The neutral
     * label is a hard-coded string rather than a resource.
     */
    public static MaterialDialog showMultiChoiceListDialog(final Context context, Integer[] initialSelection, String title, int titleItems
            , MaterialDialog.ListCallbackMultiChoice onPositive, MaterialDialog.SingleButtonCallback neutralClick) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .items(titleItems)
                .itemsCallbackMultiChoice(initialSelection, onPositive)
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .itemsGravity(GravityEnum.END)
                .buttonsGravity(GravityEnum.END)
                .contentColor(Color.BLACK)
                .positiveText(R.string.ok)
                .neutralText("انتخاب همه")
                .onNeutral(neutralClick)
                .show();
    }

    /**
     * The true argument wraps the inflated layout resource in a scroll view; the single button
     * closes the dialog and has no callback.
     */
    public static void showCustomView(Context context, int customView) {
        new MaterialDialog.Builder(context)
                .customView(customView, true)
                .positiveText(R.string.okay)
                .buttonsGravity(GravityEnum.END)
                .show();
    }
}
