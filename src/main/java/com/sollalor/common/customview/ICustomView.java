/*
 * Contract for views that receive a typed model through setData.
 */
package com.sollalor.common.customview;

public interface ICustomView<S extends BaseCustomViewModel> {

    void setData(S viewModel);

}
