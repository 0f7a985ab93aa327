/*
 * Marker interface extending Serializable, implemented by item models such as App, Comment, Gift
 * and Ring.
 */
package android.liqu.market.model;

import java.io.Serializable;

public interface IItem extends Serializable {

}
