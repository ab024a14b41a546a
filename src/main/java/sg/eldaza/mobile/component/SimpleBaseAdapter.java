package sg.eldaza.mobile.component;

/**
 * The same adapter as sg.eldaza.mobile.adapter.SimpleBaseAdapter, under the name the component
 * users import: subclasses supply only getCount and getView.
 */
public abstract class SimpleBaseAdapter extends sg.eldaza.mobile.adapter.SimpleBaseAdapter {
}
