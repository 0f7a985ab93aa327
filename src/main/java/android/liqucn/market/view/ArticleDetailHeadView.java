/*
 * An empty public class with no fields, methods or behaviour.
 */
package android.liqucn.market.view;

public class ArticleDetailHeadView{
	
}
