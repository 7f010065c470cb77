/*
 * Stand-in for net.steamcrafted:load-toast, which no registry here serves: it has only the members
 * this app calls. show() puts the text up as a Toast, success() and error() then show the outcome.
 */
package net.steamcrafted.loadtoast;

import android.content.Context;
import android.widget.Toast;

public class LoadToast {
    private final Context context;
    private String text = "";

    public LoadToast(Context context) {
        this.context = context;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void show() {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void success() {
        Toast.makeText(context, text + " 成功", Toast.LENGTH_SHORT).show();
    }

    public void error() {
        Toast.makeText(context, text + " 失败", Toast.LENGTH_SHORT).show();
    }
}
