package plobalapps.android.baselib.model;

public class UserErrors {
}
