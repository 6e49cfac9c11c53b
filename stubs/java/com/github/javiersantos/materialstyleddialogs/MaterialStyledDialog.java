// Stand-in for the unserved library MaterialStyledDialogs (com.github.javiersantos): a header
// drawable with an icon on it above a title and a description, shown as the custom view of a
// material-dialogs MaterialDialog, which also supplies the buttons and their callbacks.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {

    public static class Builder {
        private final Context context;
        private CharSequence title, description, positiveText, negativeText;
        private boolean cancelable = true, iconAnimation, dialogAnimation;
        private int headerDrawable, icon;
        private MaterialDialog.SingleButtonCallback onPositive, onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * HEADER_WITH_ICON is the only style, and it is the layout that show() builds.
         */
        public Builder setStyle(Style style) {
            // The style argument is dropped in this stub, so every dialog gets the icon header;
            // the library also has HEADER_WITH_TITLE, which puts the title on the header instead.
            return this;
        }

        public Builder setHeaderDrawable(int drawableId) {
            this.headerDrawable = drawableId;
            return this;
        }

        public Builder setIcon(int drawableId) {
            this.icon = drawableId;
            return this;
        }

        /**
         * When on, the icon grows from nothing once the dialog is shown.
         */
        public Builder withIconAnimation(boolean iconAnimation) {
            this.iconAnimation = iconAnimation;
            return this;
        }

        /**
         * When on, the content fades and scales in once the dialog is shown.
         */
        public Builder withDialogAnimation(boolean dialogAnimation) {
            this.dialogAnimation = dialogAnimation;
            return this;
        }

        public Builder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public MaterialDialog show() {
            final float dp = context.getResources().getDisplayMetrics().density;
            final LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            FrameLayout header = new FrameLayout(context);
            if (headerDrawable != 0) {
                header.setBackgroundResource(headerDrawable);
            }
            final ImageView iconView = new ImageView(context);
            if (icon != 0) {
                iconView.setImageResource(icon);
            }
            header.addView(iconView, new FrameLayout.LayoutParams((int) (72 * dp), (int) (72 * dp), Gravity.CENTER));
            content.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (136 * dp)));
            content.addView(text(title, 20, 0xDE000000, dp));
            content.addView(text(description, 16, 0x8A000000, dp));

            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .customView(content, false)
                    .cancelable(cancelable);
            if (positiveText != null) {
                builder.positiveText(positiveText);
            }
            if (onPositive != null) {
                builder.onPositive(onPositive);
            }
            if (negativeText != null) {
                builder.negativeText(negativeText);
            }
            if (onNegative != null) {
                builder.onNegative(onNegative);
            }
            if (dialogAnimation) {
                content.setAlpha(0f);
                content.setScaleX(0.9f);
                content.setScaleY(0.9f);
            }
            if (iconAnimation) {
                iconView.setScaleX(0f);
                iconView.setScaleY(0f);
            }
            builder.showListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Back to the resting state; nothing moves for an animation that is off.
                    content.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300);
                    iconView.animate().scaleX(1f).scaleY(1f).setStartDelay(200).setDuration(400);
                }
            });
            return builder.show();
        }

        /**
         * Dark text, readable on the dialog's light background.
         */
        private TextView text(CharSequence text, float sizeSp, int color, float dp) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextSize(sizeSp);
            view.setTextColor(color);
            view.setPadding((int) (24 * dp), (int) (16 * dp), (int) (24 * dp), 0);
            return view;
        }
    }
}
