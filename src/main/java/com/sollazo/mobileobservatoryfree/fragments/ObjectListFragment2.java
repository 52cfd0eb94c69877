/*
 * Runs an object list fragment on top of AbstractObjectListFragment, configured for the
 * "tonightsbest" preference prefix and a TonightsBestFilter. Companion.create stores the list type
 * in the arguments and calls initObjectListType, which sets the tab, the prefix and the filter.
 * Filter state lives in SharedPreferences under ObjectListFilter.Companion keys with the prefix
 * appended. Menu presets write these keys directly, and the filter dialog edits them through the
 * matching SettingKey and PreferenceSlider entries. onActivityCreated sets up MyListView. On the
 * first run it also builds the ObjectListAdapter and may start a LoadObjectsTask; later runs
 * reattach the existing adapter and reapply the current date.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.widget.Toast;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.ObjectListLauncher;
import com.sollazo.mobileobservatoryfree.draw.ColumnSetDialogFragment;
import com.sollazo.mobileobservatoryfree.draw.FramedDialogs;
import com.sollazo.mobileobservatoryfree.mylistview.MyListView;
import com.sollazo.mobileobservatoryfree.mylistview.ObjectListAdapter;
import com.sollazo.mobileobservatoryfree.tools.ObjectListFilter;
import com.sollazo.mobileobservatoryfree.tools.TonightsBestFilter;
import com.sollazo.skyview.ImageSelectorSetting;
import com.sollazo.skyview.PreferenceSlider;
import com.sollazo.skyview.SettingKey;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ObjectListFragment2 extends AbstractObjectListFragment {
   /**
    * Holds the create factory used to build instances of this fragment.
    */
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   /**
    * Emptied by clearCache, which onDestroyView calls after the superclass has released the view.
    */
   private HashMap viewCache;

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      Intrinsics.checkParameterIsNotNull(menu, "menu");
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      // With the action-bar menu switched off, no items are added at all.
      if(!this.getShowActionBarMenu()) {
         return;
      }

      // This fragment's menu is inflated before the superclass call and before findItem, so
      // DefaultSorting and FilterActive exist when they are looked up.
      this.setupMenu(menu);
      inflater.inflate(com.sollazo.mobileobservatoryfree.R.menu.tonights_best_menu, menu);
      super.onCreateOptionsMenu(menu, inflater);
      MenuItem defaultSortingItem = menu.findItem(com.sollazo.mobileobservatoryfree.R.id.DefaultSorting);
      Intrinsics.checkExpressionValueIsNotNull(defaultSortingItem, "menu.findItem(R.id.DefaultSorting)");
      this.setMenuItemDefaultSorting(defaultSortingItem);
      // A missing list view ends here with a NullPointerException from throwNpe instead of a
      // silent skip.
      MyListView listView = this.getMyListView();
      if(listView == null) {
         Intrinsics.throwNpe();
         throw null;
      }

      listView.setSortListener(this);
      // FilterActive gets the custom filter_button action view, which needs its own click handling
      // because the view replaces the normal menu-item click.
      this.setActionMenuItem(menu.findItem(com.sollazo.mobileobservatoryfree.R.id.FilterActive));
      MenuItem actionItem = this.getActionMenuItem();
      if(actionItem == null) {
         Intrinsics.throwNpe();
         throw null;
      }

      actionItem.setActionView(com.sollazo.mobileobservatoryfree.R.layout.filter_button);
      actionItem = this.getActionMenuItem();
      if(actionItem == null) {
         Intrinsics.throwNpe();
         throw null;
      }

      ImageButton filterButton = (ImageButton)actionItem.getActionView().findViewById(com.sollazo.mobileobservatoryfree.R.id.customActionItem);
      // A long press opens the filter settings directly.
      filterButton.setOnLongClickListener(new View.OnLongClickListener() {
         @Override
         public final boolean onLongClick(View it) {
            ObjectListFragment2.this.showFilterSettings();
            return true;
         }
      });
      // A tap is routed through onOptionsItemSelected with the FilterActive item, so it toggles
      // the filter exactly as choosing the menu item would.
      filterButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            ObjectListFragment2 fragment = ObjectListFragment2.this;
            MenuItem item = fragment.getActionMenuItem();
            if(item == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            fragment.onOptionsItemSelected(item);
         }
      });
      // The button starts out showing whether the current filter is available.
      this.updateFilterView(this.getNewObjectListFilter().isAvailable(this.getContext()));
   }

   @Override
   public void clearCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearCache();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      // handled starts true and no branch changes it, so every item, known or unknown, is reported
      // as consumed.
      boolean handled = true;
      // One editor serves all branches; only branches that call commit write anything.
      SharedPreferences.Editor editor = this.preferences.edit();
      switch(item.getItemId()) {
      case com.sollazo.mobileobservatoryfree.R.id.DefaultSorting:
         MyListView listView = this.getMyListView();
         if(listView != null) {
            listView.clearSort(true, true);
         }
         break;
      case com.sollazo.mobileobservatoryfree.R.id.FilterActive:
         // a filter can only be switched on once at least one criterion is selected
         if(this.preferences.getInt(ObjectListFilter.Companion.getFilterTypeKey() + this.getPrefixKey(), 0) == 0
               && !this.preferences.getBoolean(ObjectListFilter.Companion.getUseMagnitudeKey() + this.getPrefixKey(), false)
               && !this.preferences.getBoolean(ObjectListFilter.Companion.getUseAltitudeKey() + this.getPrefixKey(), false)) {
            Toast.makeText(this.getContext(), com.sollazo.mobileobservatoryfree.R.string.PleaseSelectFilterFirst, Toast.LENGTH_LONG).show();
         } else {
            // Toggling stores the opposite of the current availability. Example: filter type 1
            // with both switches off passes the check above; if isAvailable returns true,
            // UseFilter is written as false.
            boolean filterActive = this.getNewObjectListFilter().isAvailable(this.getContext());
            editor.putBoolean(ObjectListFilter.Companion.getUseFilterKey() + this.getPrefixKey(), !filterActive);
            editor.commit();
         }
         break;
      case com.sollazo.mobileobservatoryfree.R.id.FilterSettings:
         this.showFilterSettings();
         break;
      case com.sollazo.mobileobservatoryfree.R.id.Help:
         View helpView = LayoutInflater.from(this.getContext()).inflate(com.sollazo.mobileobservatoryfree.R.layout.object_list_help, null);
         FramedDialogs.showFramedDialog(this.getContext(), helpView);
         break;
      case com.sollazo.mobileobservatoryfree.R.id.SelectParameters:
         this.showSelectParameters();
         break;
      case com.sollazo.mobileobservatoryfree.R.id.ShowObjectsAboveHorizon:
         // Each preset switches the filter on and overwrites type, magnitude and altitude
         // switches, but leaves untouched keys as they were. This one is type 0, magnitude off,
         // altitude on at 0.0.
         editor.putBoolean(ObjectListFilter.Companion.getUseFilterKey() + this.getPrefixKey(), true);
         editor.putInt(ObjectListFilter.Companion.getFilterTypeKey() + this.getPrefixKey(), 0);
         editor.putBoolean(ObjectListFilter.Companion.getUseMagnitudeKey() + this.getPrefixKey(), false);
         editor.putBoolean(ObjectListFilter.Companion.getUseAltitudeKey() + this.getPrefixKey(), true);
         editor.putFloat(ObjectListFilter.Companion.getAltitudeKey() + this.getPrefixKey(), 0.0F);
         editor.commit();
         break;
      case com.sollazo.mobileobservatoryfree.R.id.ShowObjectsNowVisible:
         // Type 1 with both switches off; the nonzero type alone lets FilterActive be toggled
         // later, and the stored altitude and magnitude values stay as they were.
         editor.putBoolean(ObjectListFilter.Companion.getUseFilterKey() + this.getPrefixKey(), true);
         editor.putInt(ObjectListFilter.Companion.getFilterTypeKey() + this.getPrefixKey(), 1);
         editor.putBoolean(ObjectListFilter.Companion.getUseMagnitudeKey() + this.getPrefixKey(), false);
         editor.putBoolean(ObjectListFilter.Companion.getUseAltitudeKey() + this.getPrefixKey(), false);
         editor.commit();
         break;
      case com.sollazo.mobileobservatoryfree.R.id.ShowObjectsVisibleAbove10Short:
         // Same as the horizon preset except the altitude value is 10.0.
         editor.putBoolean(ObjectListFilter.Companion.getUseFilterKey() + this.getPrefixKey(), true);
         editor.putInt(ObjectListFilter.Companion.getFilterTypeKey() + this.getPrefixKey(), 0);
         editor.putBoolean(ObjectListFilter.Companion.getUseMagnitudeKey() + this.getPrefixKey(), false);
         editor.putBoolean(ObjectListFilter.Companion.getUseAltitudeKey() + this.getPrefixKey(), true);
         editor.putFloat(ObjectListFilter.Companion.getAltitudeKey() + this.getPrefixKey(), 10.0F);
         editor.commit();
         break;
      case com.sollazo.mobileobservatoryfree.R.id.ShowObjectsVisibleUnaidedNowShort:
         // Type 1 with the magnitude switch on over the range -30.0 to 6.0 and the altitude switch
         // off.
         editor.putBoolean(ObjectListFilter.Companion.getUseFilterKey() + this.getPrefixKey(), true);
         editor.putInt(ObjectListFilter.Companion.getFilterTypeKey() + this.getPrefixKey(), 1);
         editor.putBoolean(ObjectListFilter.Companion.getUseMagnitudeKey() + this.getPrefixKey(), true);
         editor.putFloat(ObjectListFilter.Companion.getMaxMagnitudeKey() + this.getPrefixKey(), 6.0F);
         editor.putFloat(ObjectListFilter.Companion.getMinMagnitudeKey() + this.getPrefixKey(), -30.0F);
         editor.putBoolean(ObjectListFilter.Companion.getUseAltitudeKey() + this.getPrefixKey(), false);
         editor.commit();
         break;
      case com.sollazo.mobileobservatoryfree.R.id.ShowObjectsVisibleUnaidedShort:
         // Same magnitude range of -30.0 to 6.0 as the preset above, but with filter type 0.
         editor.putBoolean(ObjectListFilter.Companion.getUseFilterKey() + this.getPrefixKey(), true);
         editor.putInt(ObjectListFilter.Companion.getFilterTypeKey() + this.getPrefixKey(), 0);
         editor.putBoolean(ObjectListFilter.Companion.getUseMagnitudeKey() + this.getPrefixKey(), true);
         editor.putFloat(ObjectListFilter.Companion.getMaxMagnitudeKey() + this.getPrefixKey(), 6.0F);
         editor.putFloat(ObjectListFilter.Companion.getMinMagnitudeKey() + this.getPrefixKey(), -30.0F);
         editor.putBoolean(ObjectListFilter.Companion.getUseAltitudeKey() + this.getPrefixKey(), false);
         editor.commit();
         break;
      default:
         handled = true;
      }

      return handled;
   }

   @Override
   public void initObjectListType(Context context, ObjectListLauncher.ObjectListType objectListType) {
      StringBuilder nameBuilder = new StringBuilder().append("NewObjectListFragment");
      if(objectListType == null) {
         Intrinsics.throwNpe();
         throw null;
      }

      // Tab icon ic_tab_moon, title from the list type, and -1 passed as the help id.
      super.init(context, nameBuilder.append(objectListType.toString()).toString(), com.sollazo.mobileobservatoryfree.R.drawable.ic_tab_moon, objectListType.getTitleResId(), -1);
      this.setObjectListType(objectListType);
      this.setTonightsBest(true);
      // The prefix has to be set before the filter is built, because TonightsBestFilter takes it
      // and every preference key in this class appends it.
      this.setPrefixKey("tonightsbest");
      this.setNewObjectListFilter(new TonightsBestFilter(this.getPrefixKey()));
      // tabId is set by init above and must not be null.
      String tabId = this.tabId;
      Intrinsics.checkExpressionValueIsNotNull(tabId, "tabID");
      this.setSearchUnused(tabId);
      this.setStatusHidden(false);
   }

   @Override
   public void showSelectParameters() {
      ColumnSetDialogFragment.newInstance(this).show(this.getFragmentManager(), "ColumnsSelectionDialogFragment");
   }

   @Override
   protected void showFilterSettings() {
      // Any dialog already shown under the same tag is dismissed, so at most one filter dialog is
      // open.
      DialogFragment previousDialog = (DialogFragment)this.getFragmentManager().findFragmentByTag("FilterSettingsDialogFragment");
      if(previousDialog != null) {
         previousDialog.dismiss();
      }

      ObjectListDialogFragment filterSettings = ObjectListDialogFragment.newInstance(this.getContext());
      // The dialog starts at the page's current date and reports changes to pageModel; setItems
      // passes the tonight's-best variants of every filter setting.
      filterSettings.setDatePosition(this.pageModel.getDatePosition());
      filterSettings.setListener(this.pageModel);
      filterSettings.setItems(PreferenceSlider.ObjectListFilterSettings, SettingKey.UseFilterObjectListTonightsBest, ImageSelectorSetting.ObjectListFilterTypeTonightsBest, SettingKey.UseFilterObjectListMagnitudeTonightsBest, PreferenceSlider.ObjectListFilterMinMagnitudeTonightsBest, PreferenceSlider.ObjectListFilterMaxMagnitudeTonightsBest, SettingKey.UseFilterObjectListAltitudeTonightsBest, PreferenceSlider.ObjectListFilterAltitudeTonightsBest);
      filterSettings.show(this.getFragmentManager(), "FilterSettingsDialogFragment");
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      Log.d("NewObjectListFragment", "onActivityCreated");
      // A null adapter means the first creation. When the view is rebuilt but the fragment keeps
      // its adapter, the else branch only reattaches that adapter.
      if(this.getObjectAdapter() == null) {
         this.pageModel.stopLiveTime();
         // The column set comes from the "TonightsBestColumnsSetIndex" preference, defaulting to
         // 0.
         this.setColumnsSetIndex(this.preferences.getInt("TonightsBestColumnsSetIndex", 0));
         this.setHasImageBitmaps(false);
         MyListView listView = this.getMyListView();
         if(listView != null) {
            listView.setColumnSetIndex(this.getColumnsSetIndex(), false);
         }

         listView = this.getMyListView();
         if(listView != null) {
            listView.setManualSort(this.pageModel, true);
            if(listView != null) {
               listView.setSortFieldName(this.getPrefixKey());
            }
         }

         listView = this.getMyListView();
         if(listView != null) {
            ObjectListLauncher.ObjectListType headerType = this.getObjectListType();
            if(headerType == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            listView.setHeader(headerType.getHeaderText());
         }

         listView = this.getMyListView();
         if(listView != null) {
            listView.setColumnsEnabled(this.getShowColumnHeaders());
         }

         listView = this.getMyListView();
         if(listView != null) {
            listView.restoreSort(this.getSortField(), this.getSortDirection());
         }

         listView = this.getMyListView();
         if(listView != null) {
            listView.setInteractive(this.hasImageBitmapsFlag());
         }

         // The adapter queries with the prefix, shows only visible objects when isColorBackground
         // is true, has reporting on, and filters with the TonightsBestFilter.
         ObjectListAdapter adapter = new ObjectListAdapter(this.getContext(), this.pageModel, this.fragmentManagerView);
         adapter.setQuery(this.getPrefixKey());
         this.setObjectAdapter(adapter);
         adapter = this.getObjectAdapter();
         if(adapter == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         adapter.setOnlyVisible(this.isColorBackground());
         adapter = this.getObjectAdapter();
         if(adapter == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         adapter.setReportEnabled(true);
         adapter = this.getObjectAdapter();
         if(adapter == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         adapter.setSearchFilter(this.getNewObjectListFilter());
         this.setHasOptionsMenu(true);
         ObjectListLauncher.ObjectListType binderType = this.getObjectListType();
         if(binderType == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         // The binder chosen for the list type attaches its behaviour to the list view.
         ObjectListLauncher.getBinder(binderType).bind(this.getMyListView());
         ObjectListLauncher.ObjectListType listType = this.getObjectListType();
         // user-collected lists are not loaded here; every other list starts loading its objects
         loadObjects: {
            if(listType != null) {
               switch(listType) {
               case SEENIT:
               case FAVORITES:
               case PREVIOUS_OBJECTS:
                  break loadObjects;
               case DEFAULT_OBJECTS:
               case TONIGHTS_BEST:
               case COMETS:
                  // Cached object positions are brought up to datePosition before these lists
                  // start loading.
                  ObjectCoordinatesManager.getInstance(this.getContext(), this.datePosition).updateCachedPosition(this.getContext(), this.datePosition);
                  new LoadObjectsTask(savedInstanceState, true).execute(new Void[0]);
                  break loadObjects;
               default:
                  break;
               }
            }

            // Reached when the list type is null or is a type not listed above, so those lists
            // load without the cache refresh.
            new LoadObjectsTask(savedInstanceState, true).execute(new Void[0]);
         }

         // Cleared after setup, whether or not a load was started.
         this.firstLoad = false;
      } else {
         // Repeats the list-view setup, then ends loading, hides the header on scroll, and
         // reattaches the existing adapter and gesture detector without reloading.
         MyListView listView = this.getMyListView();
         if(listView != null) {
            listView.setColumnSetIndex(this.getColumnsSetIndex(), false);
         }

         listView = this.getMyListView();
         if(listView != null) {
            listView.setManualSort(this.pageModel, true);
            if(listView != null) {
               listView.setSortFieldName(this.getPrefixKey());
            }
         }

         listView = this.getMyListView();
         if(listView != null) {
            ObjectListLauncher.ObjectListType headerType = this.getObjectListType();
            if(headerType == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            listView.setHeader(headerType.getHeaderText());
         }

         listView = this.getMyListView();
         if(listView != null) {
            listView.setColumnsEnabled(this.getShowColumnHeaders());
         }

         listView = this.getMyListView();
         if(listView != null) {
            listView.setInteractive(this.hasImageBitmapsFlag());
         }

         listView = this.getMyListView();
         if(listView != null) {
            listView.restoreSort(this.getSortField(), this.getSortDirection());
         }

         listView = this.getMyListView();
         if(listView != null) {
            listView.setLoading(false);
         }

         ObjectListLauncher.ObjectListType binderType = this.getObjectListType();
         if(binderType == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         ObjectListLauncher.getBinder(binderType).bind(this.getMyListView());
         listView = this.getMyListView();
         if(listView != null) {
            listView.setHideHeaderOnScroll(true);
         }

         listView = this.getMyListView();
         if(listView != null) {
            listView.setDataAdapter(this.getObjectAdapter(), true);
         }

         listView = this.getMyListView();
         if(listView != null) {
            listView.setGestureScanner(this.getGestureDetector());
         }

         DatePosition datePosition = this.datePosition;
         Intrinsics.checkExpressionValueIsNotNull(datePosition, "datePosition");
         // Reapplies the current date with initializeUT true so the reused adapter matches the
         // page's date.
         this.setCurrentDate(datePosition, true);
      }

   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Delegates to the private constructor; the static Companion field is built through this
       * one.
       */
      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      /**
       * Both arguments must be non-null; the list type is stored under "objectListType" before
       * initObjectListType sets up name, prefix and filter.
       */
      public final ObjectListFragment2 create(Context context, ObjectListLauncher.ObjectListType objectListType) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(objectListType, "objectListType");
         Bundle args = new Bundle();
         ObjectListFragment2 fragment = new ObjectListFragment2();
         args.putSerializable("objectListType", objectListType);
         fragment.setArguments(args);
         fragment.initObjectListType(context, objectListType);
         return fragment;
      }
   }
}
