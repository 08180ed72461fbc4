package com.talravio.android.dictionary.activities.addword;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for a list of items.
 *
 * Subclasses create the empty models and the item controllers for each model.
 *
 * @see IItemController
 */
public abstract class ItemListController
       <ItemModel, ItemController extends IItemController<ItemModel>>
{
  private final ViewGroup container;
  private final List<ItemController> itemControllers;
  private final ItemListHost host;

  public ItemListController(ViewGroup container,
                            ItemListHost host)
  {
    this.itemControllers = new ArrayList<ItemController>();
    this.container = container;
    this.host = host;
  }

  public ViewGroup getContainer()
  {
    return container;
  }

  public void load(List<ItemModel> model)
  {
    itemControllers.clear();
    container.removeAllViews();
    for(ItemModel oneModelDefinition : model)
    {
      addItem(oneModelDefinition);
    }
    // One blank item is always appended after the loaded ones, so there is a row to type into even
    // when the model list is empty.
    addNewEmptyItem();
  }

  public List<ItemModel> build()
  {
    List<ItemModel> result = new ArrayList<ItemModel>();
    for(ItemController itemController : itemControllers)
    {
      // Blank items, including the trailing one added by load and itemChanged, are left out of the
      // result; items whose build returns null are dropped as well.
      if(itemController.isEmpty())
      {
        continue;
      }
      ItemModel model = itemController.build();
      if(model != null)
      {
        result.add(model);
      }
    }
    return result;
  }

  /** Add a new, empty item to the end of the definition list. */
  public void addNewEmptyItem()
  {
    ItemModel item = createEmptyModel();
    addItem(item);
  }

  protected abstract ItemModel createEmptyModel();

  void addItem(ItemModel model)
  {
    ItemController itemController = createItemController(model);
    itemControllers.add(itemController);
    container.addView(itemController.getView());
    // Every add renumbers all items, so each collection index matches the item's position in the
    // list.
    renumber();
  }

  protected abstract ItemController createItemController(ItemModel model);

  /** Called when an item changes. Adds a new empty item if the last item is no longer empty. */
  public void itemChanged()
  {
    ItemController lastDefinition = getLastItemController();
    // No items, or a last item that is still blank, means no new blank row is needed and the host
    // is not notified.
    if(lastDefinition == null || lastDefinition.isEmpty())
    {
      // No need to add an extra definition.
      return;
    }
    addNewEmptyItem();
    // The host hears of the change only when a new blank row was appended.
    notifyItemChanged();
  }

  protected void notifyItemChanged()
  {
    host.itemChanged();
  }

  public ItemController getLastItemController()
  {
    final ItemController lastDefinition;
    {
      final int count = this.itemControllers.size();
      // Null only when the list has no items.
      lastDefinition = (count > 0)
          ? this.itemControllers.get(count - 1) : null;
    }
    return lastDefinition;
  }

  /**
   * Move the given item up in the list of items. If the item is already first,
   * nothing happens.
   * @param itemController the item to move up
   */
  public void moveUp(ItemController itemController)
  {
    int index = itemControllers.indexOf(itemController);
    if(index < 0)
    {
      // The item must belong to this list.
      throw new AssertionError();
    }
    if(index == 0)
    {
      // cannot move up
      return;
    }
    int otherIndex = index - 1;
    IItemController other = itemControllers.get(otherIndex);
    itemControllers.remove(index);
    // Container children are kept in the same order as itemControllers, so list indexes double as
    // view positions.
    itemControllers.add(otherIndex, itemController);
    // Now we must find the Views and update the relative position
    if(itemController.isFocused())
    {
      // the item that needs to move is focused. We must thus move the other
      // first so that our item is moved after and keeps its focus.
      container.removeView(other.getView());
      // Moving item 2 up puts the other view at 2, where the moved item was, so the two end up
      // swapped.
      container.addView(other.getView(), index);
    }
    else
    {
      container.removeView(itemController.getView());
      container.addView(itemController.getView(), otherIndex);
    }
    renumber();
  }

  private void renumber()
  {
    int index = 0;
    for(ItemController itemController : itemControllers)
    {
      itemController.setCollectionIndex(index++);
    }
  }

  public boolean isEmpty()
  {
    for(ItemController itemController : itemControllers)
    {
      if(!itemController.isEmpty())
      {
        return false;
      }
    }
    return true;
  }

  public boolean isFocused()
  {
    for(ItemController itemController : itemControllers)
    {
      if(itemController.isFocused())
      {
        return true;
      }
    }
    return false;
  }
}
