/*
 * Frameless dialog fragment that puts a title, a body and up to three buttons into one shared
 * layout. Callers chain setTitle and the set…Button methods, which only store values in fields. No
 * view is touched until onViewCreated calls onInitiate, which shows the header, the footer and
 * each button only when its text was set. Subclasses override onInitiate, call super, then place
 * their own view in the body through setContentView. That needs rootView, which exists only after
 * onCreateView. The window is given a transparent background and no title, so the inflated layout
 * draws the whole dialog.
 */
package com.prirezo.guhimbaza.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prirezo.guhimbaza.R;

import java.io.Serializable;

public class BaseDialog extends DialogFragment implements Serializable {

    /**
     * Set in onCreateView and null before it. Every find…View helper below searches inside it.
     */
    private ViewGroup rootView;
    /**
     * Null means onInitiate leaves the header as the layout inflated it.
     */
    private String title;
    private String negativeAction;
    private String neutralAction;
    private String positiveAction;
    /**
     * Each listener is stored with its label and attached only in onInitiate, and only when the
     * matching label is non-null.
     */
    private View.OnClickListener onClickListenerNegative;
    private View.OnClickListener onClickListenerNeutral;
    private View.OnClickListener onClickListenerPositive;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the platform frame, leaving only the inflated layout visible.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        // The title, buttons and listeners live only in fields, so the instance is kept when the
        // screen is made again, as on a rotation.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        if (window != null) {
            // A window feature must be requested before content is set on the window, so it is
            // done here while the dialog is built.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view itself. Passing
        // container still lets the root's layout params be resolved.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_base, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so the findViewById lookups in onInitiate find the inflated
        // views.
        onInitiate();
    }

    protected void onInitiate() {
        // With no title the header is left untouched, so its visibility is whatever dialog_base
        // declares.
        if (getTitle() != null) {
            getHeaderView().setVisibility(View.VISIBLE);
            getTitleLabel().setText(title);
        }
        // Each of the three branches makes the footer visible on its own, so one set action is
        // enough to show it. With none set, the footer keeps its layout visibility.
        if (getNegativeAction() != null) {
            getFooterView().setVisibility(View.VISIBLE);
            getNegativeButton().setVisibility(View.VISIBLE);
            getNegativeLabel().setText(getNegativeAction());
            getNegativeButton().setOnClickListener(getOnClickListenerNegative());
        }
        if (getNeutralAction() != null) {
            getFooterView().setVisibility(View.VISIBLE);
            getNeutralButton().setVisibility(View.VISIBLE);
            getNeutralLabel().setText(getNeutralAction());
            getNeutralButton().setOnClickListener(getOnClickListenerNeutral());
        }
        if (getPositiveAction() != null) {
            getFooterView().setVisibility(View.VISIBLE);
            getPositiveButton().setVisibility(View.VISIBLE);
            getPositiveLabel().setText(getPositiveAction());
            getPositiveButton().setOnClickListener(getOnClickListenerPositive());
        }
    }

    /**
     * Clears the body before adding, so a second call replaces the first content view. It calls
     * getRootView, which is null before onCreateView, so an earlier call throws
     * NullPointerException.
     */
    BaseDialog setContentView(@NonNull View contentView) {
        getBodyView().setVisibility(View.VISIBLE);
        getBodyView().removeAllViews();
        getBodyView().addView(contentView);
        return this;
    }

    /**
     * Only stores the value. It shows only if set before onInitiate runs, because nothing later
     * copies it into the view.
     */
    public BaseDialog setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    /**
     * Label and listener are stored together, and the button appears only once onInitiate sees the
     * non-null label.
     */
    public BaseDialog setNegativeButton(@NonNull String action, @NonNull View.OnClickListener onClickListener) {
        setNegativeAction(action);
        setOnClickListenerNegative(onClickListener);
        return this;
    }

    public BaseDialog setNeutralButton(@NonNull String action, @NonNull View.OnClickListener onClickListener) {
        setNeutralAction(action);
        setOnClickListenerNeutral(onClickListener);
        return this;
    }

    public BaseDialog setPositiveButton(@NonNull String action, @NonNull View.OnClickListener onClickListener) {
        setPositiveAction(action);
        setOnClickListenerPositive(onClickListener);
        return this;
    }

    ViewGroup getRootView() {
        return rootView;
    }

    /**
     * These lookups run findViewById on every call, and each returns null if the layout lacks the
     * id.
     */
    private View getHeaderView() {
        return getRootView().findViewById(R.id.fragment_dialog_base_header);
    }

    private ViewGroup getBodyView() {
        return getRootView().findViewById(R.id.fragment_dialog_base_body);
    }

    private View getFooterView() {
        return getRootView().findViewById(R.id.fragment_dialog_base_footer);
    }

    private View getNegativeButton() {
        return getRootView().findViewById(R.id.fragment_dialog_base_negative_button);
    }

    private View getNeutralButton() {
        return getRootView().findViewById(R.id.fragment_dialog_base_neutral_button);
    }

    private View getPositiveButton() {
        return getRootView().findViewById(R.id.fragment_dialog_base_positive_button);
    }

    private TextView getTitleLabel() {
        return getRootView().findViewById(R.id.fragment_dialog_base_title);
    }

    private TextView getNegativeLabel() {
        return getRootView().findViewById(R.id.fragment_dialog_base_negative_label);
    }

    private TextView getNeutralLabel() {
        return getRootView().findViewById(R.id.fragment_dialog_base_neutral_label);
    }

    private TextView getPositiveLabel() {
        return getRootView().findViewById(R.id.fragment_dialog_base_positive_label);
    }

    private String getNegativeAction() {
        return negativeAction;
    }

    private void setNegativeAction(String negativeAction) {
        this.negativeAction = negativeAction;
    }

    private String getNeutralAction() {
        return neutralAction;
    }

    private void setNeutralAction(String neutralAction) {
        this.neutralAction = neutralAction;
    }

    private String getPositiveAction() {
        return positiveAction;
    }

    private void setPositiveAction(String positiveAction) {
        this.positiveAction = positiveAction;
    }

    private View.OnClickListener getOnClickListenerNegative() {
        return onClickListenerNegative;
    }

    private void setOnClickListenerNegative(View.OnClickListener onClickListenerNegative) {
        this.onClickListenerNegative = onClickListenerNegative;
    }

    private View.OnClickListener getOnClickListenerNeutral() {
        return onClickListenerNeutral;
    }

    private void setOnClickListenerNeutral(View.OnClickListener onClickListenerNeutral) {
        this.onClickListenerNeutral = onClickListenerNeutral;
    }

    private View.OnClickListener getOnClickListenerPositive() {
        return onClickListenerPositive;
    }

    private void setOnClickListenerPositive(View.OnClickListener onClickListenerPositive) {
        this.onClickListenerPositive = onClickListenerPositive;
    }

    private String getTitle() {
        return title;
    }
}
