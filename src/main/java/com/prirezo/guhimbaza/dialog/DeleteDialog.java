/*
 * Base dialog whose body holds the dialog_delete layout. Its title, buttons and their actions come
 * from the caller through the BaseDialog setters.
 */
package com.prirezo.guhimbaza.dialog;

import android.view.LayoutInflater;
import android.view.View;

import com.prirezo.guhimbaza.R;

import java.io.Serializable;

public class DeleteDialog extends BaseDialog implements Serializable {

    public static DeleteDialog newInstance() {
        return new DeleteDialog();
    }

    @Override
    protected void onInitiate() {
        super.onInitiate();
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete, getRootView(), false);
        setContentView(contentView);
    }

}
