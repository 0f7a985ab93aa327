package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the data binding runtime's ViewDataBinding, which is not served. Without a generated
 * mapper, a layout is bound by name: layout "foo_bar" of package P gives P.databinding.FooBarBindingImpl,
 * built with (DataBindingComponent, View). Views are found by id (slot 0 is the root).
 */
public abstract class ViewDataBinding {

	public static class IncludedLayouts {
	}

	private final Object mBindingComponent;
	private final View mRoot;
	private boolean mPendingRebind;
	private final Runnable mRebindRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (ViewDataBinding.this) {
				mPendingRebind = false;
			}
			executeBindings();
		}
	};

	protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
		mBindingComponent = bindingComponent;
		mRoot = root;
	}

	public abstract void invalidateAll();

	public abstract boolean hasPendingBindings();

	public abstract boolean setVariable(int variableId, Object value);

	protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

	protected abstract void executeBindings();

	protected void setRootTag(View view) {
		view.setTag(this);
	}

	/** Runs executeBindings once on the root's UI thread, however often it is asked for meanwhile. */
	protected void requestRebind() {
		synchronized (this) {
			if (mPendingRebind) {
				return;
			}
			mPendingRebind = true;
		}
		mRoot.post(mRebindRunnable);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
			ViewGroup parent, boolean attachToParent, Object bindingComponent) {
		int start = parent != null && attachToParent ? parent.getChildCount() : 0;
		View view = inflater.inflate(layoutId, parent, attachToParent);
		if (parent != null && attachToParent) {
			view = parent.getChildAt(start);
		}
		return (T) bind(bindingComponent, view, layoutId);
	}

	/** Null when no binding class exists for the layout. */
	protected static ViewDataBinding bind(Object bindingComponent, View root, int layoutId) {
		String name = root.getResources().getResourceEntryName(layoutId);
		StringBuilder cls = new StringBuilder(root.getResources().getResourcePackageName(layoutId)).append(".databinding.");
		for (String part : name.split("_")) {
			if (part.length() > 0) {
				cls.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
			}
		}
		cls.append("BindingImpl");
		Class<?> type;
		try {
			type = Class.forName(cls.toString(), true, ViewDataBinding.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
		try {
			return (ViewDataBinding) type.getConstructor(DataBindingComponent.class, View.class)
					.newInstance((DataBindingComponent) bindingComponent, root);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot bind layout " + name, e);
		}
	}

	protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
			IncludedLayouts includes, SparseIntArray viewsWithIds) {
		Object[] bindings = new Object[numBindings];
		bindings[0] = root;
		mapBindings(root, bindings, viewsWithIds);
		return bindings;
	}

	private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
		int id = view.getId();
		if (id != View.NO_ID && viewsWithIds != null) {
			int index = viewsWithIds.get(id, -1);
			if (index >= 0 && bindings[index] == null) {
				bindings[index] = view;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				mapBindings(group.getChildAt(i), bindings, viewsWithIds);
			}
		}
	}
}
