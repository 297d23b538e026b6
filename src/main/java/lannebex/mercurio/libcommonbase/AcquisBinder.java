/*
 * Base for view wrappers that find their child widgets once, in the constructor, and later fill
 * them from a pair of point handles on each bindValues call.
 */
package lannebex.mercurio.libcommonbase;

import android.view.View;

import lannebex.mercurio.basesupport.component.ViewWrapper;

public abstract class  AcquisBinder extends ViewWrapper {

  public AcquisBinder(View widgetRoot) {
    super(widgetRoot);
    // bindViews runs inside the superclass constructor, before subclass field initializers, so
    // fields it assigns must have no initializer or they get overwritten.
    bindViews();
  }

  protected abstract void bindViews();

  public abstract void bindValues(long opzPoint,long acquisPoint);
}
