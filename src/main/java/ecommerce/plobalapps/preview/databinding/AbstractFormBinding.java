/*
 * Holds typed references to the views of a form with first-name, last-name and email entries, a
 * title bar, a close icon and three text buttons. Callers can reach each view directly instead of
 * searching the tree. Subclasses such as SignupFormBinding find the views once and pass them to
 * the protected constructor. The constructor hands the binding bookkeeping to ViewDataBinding and
 * then stores each view in a public final field that is not reassigned afterwards.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Abstract because it only declares the views; the rebinding methods such as invalidateAll and
 * executeBindings are supplied by the concrete subclass.
 */
public abstract class AbstractFormBinding extends ViewDataBinding {

    // Views
    public final TextView btnCancel;
    public final TextView btnLogin;
    public final TextView cancelActionButton;
    public final EditText emailEditText;
    public final EditText firstNameEditText;
    public final EditText lastNameEditText;
    public final LinearLayout emailLayout;
    public final TextInputLayout emailInputLayout;
    public final LinearLayout firstNameLayout;
    public final TextInputLayout firstNameInputLayout;
    public final ImageView closeImage;
    public final LinearLayout lastNameLayout;
    public final TextInputLayout lastNameInputLayout;
    public final LinearLayout rootLayout;
    public final LinearLayout titleLayout;
    public final View borderView;
    public final TextView titleText;
    public final TextView emailLabel;
    public final TextView firstNameLabel;
    public final TextView lastNameLabel;

    /**
     * localFieldCount goes straight to ViewDataBinding, and SignupFormBinding passes 0 because it
     * observes no fields. Arguments must arrive in exactly this order: many parameters share a
     * type, so a swapped pair would still compile but wire the wrong view into a field.
     */
    protected AbstractFormBinding(Object bindingComponent, View root, int localFieldCount
            , TextView btnCancel
            , TextView btnLogin
            , TextView cancelActionButton
            , EditText emailEditText
            , EditText firstNameEditText
            , EditText lastNameEditText
            , LinearLayout emailLayout
            , TextInputLayout emailInputLayout
            , LinearLayout firstNameLayout
            , TextInputLayout firstNameInputLayout
            , ImageView closeImage
            , LinearLayout lastNameLayout
            , TextInputLayout lastNameInputLayout
            , LinearLayout rootLayout
            , LinearLayout titleLayout
            , View borderView
            , TextView titleText
            , TextView emailLabel
            , TextView firstNameLabel
            , TextView lastNameLabel) {
        super(bindingComponent, root, localFieldCount);
        this.btnCancel = btnCancel;
        this.btnLogin = btnLogin;
        this.cancelActionButton = cancelActionButton;
        this.emailEditText = emailEditText;
        this.firstNameEditText = firstNameEditText;
        this.lastNameEditText = lastNameEditText;
        this.emailLayout = emailLayout;
        this.emailInputLayout = emailInputLayout;
        this.firstNameLayout = firstNameLayout;
        this.firstNameInputLayout = firstNameInputLayout;
        this.closeImage = closeImage;
        this.lastNameLayout = lastNameLayout;
        this.lastNameInputLayout = lastNameInputLayout;
        this.rootLayout = rootLayout;
        this.titleLayout = titleLayout;
        this.borderView = borderView;
        this.titleText = titleText;
        this.emailLabel = emailLabel;
        this.firstNameLabel = firstNameLabel;
        this.lastNameLabel = lastNameLabel;
    }
}
