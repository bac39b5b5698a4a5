package plobalapps.android.baselib.model;

/** An image a customer attached. */
public class CustomerImageModel {
}
