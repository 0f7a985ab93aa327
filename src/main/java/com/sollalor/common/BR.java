package com.sollalor.common;

/**
 * A data binding holder class. Not meant to be used directly by the application developer.
 */
public class BR {
    /**
     * Id 0 means all bindable properties changed.
     */
    public static final int _all = 0;

    /**
     * Ids must stay in sync with variables used in the binding layouts.
     */
    public static final int viewModel = 1; //项目下每个自定义View的ViewModel变量有一个这样的标记，有则View支持Databinding的方式设置并绑定data，没有则不可以
    //包名：com.sollalor.common.BR

}
