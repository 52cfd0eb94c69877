package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;

//dialog offering several times at which to show a celestial object
public class DateSelectionDialog2 extends ObservatoryFragment
{
	private CelestialObject celestialObject, celestialObject2;
	private DatePosition datePosition, datePositionEarliest, datePositionLatest;
	private DatePosition risePosition, bestObservingPosition, closestAboveHorizonPosition;
	//selected position when click button
	private DatePosition selectedPosition;
	
	private int menuClickAction, eventType, viewAction;
	private int titleRes;
	private String infoText;

	public DateSelectionDialog2() {
	}

	// the shell that opens the page the user picks (kept in the fragment's model)
	public void setLayoutHost(com.sollazo.mobileobservatoryfree.newlayout.LayoutHost layoutHost) {
		this.model = layoutHost;
	}

	/**
	 * Only the objects' keys go into the arguments, and a null object is stored as a null key.
	 * Settings, context and listener are set on the instance and are not in the bundle, so they
	 * survive only through setRetainInstance.
	 */
	public static DateSelectionDialog2 newInstance(Context context, DatePosition atTime, DatePosition atTimeEarliest, DatePosition atTimeLatest, CelestialObject parentCelestialObject, CelestialObject child, String infoText, int MenuClickAction, int eventType, DatePositionModel settings, CelestialObjectPopup.CenterClickListener parent, int viewAction)  {
		DateSelectionDialog2 frag = new DateSelectionDialog2();
        frag.withSettings(settings);
        frag.withContext(context);
        frag.setResultListener(parent);
        
        Bundle args = new Bundle();
        args.putParcelable("datePosition", atTime);
        args.putParcelable("datePositionEarliest", atTimeEarliest);
        args.putParcelable("datePositionLatest", atTimeLatest);
        if(parentCelestialObject != null)
            args.putString("celestialObject", parentCelestialObject.getKey());
        else
            args.putString("celestialObject", null);
        args.putString("celestialObject2", child == null ? null : child.getKey());
        args.putString("infoTextPart", infoText);
        args.putInt("menuClickAction", MenuClickAction);
        args.putInt("eventType", eventType);
        args.putInt("viewAction", viewAction);
        frag.setArguments(args);
        return frag;
    }
	
    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when the view is torn down on a configuration change.
        Dialog dialog = getDialog();
        if (dialog != null && isAdded()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        datePosition = getArguments().getParcelable("datePosition");
        datePositionEarliest = getArguments().getParcelable("datePositionEarliest");
        datePositionLatest = getArguments().getParcelable("datePositionLatest");
        // celestialObject must resolve to an object, because the title, image and all searches
        // below use it unchecked. celestialObject2 may stay null.
        celestialObject = CelestialObjectFactory.create(getContext(), getArguments().getString("celestialObject"), datePosition);
        celestialObject2 = CelestialObjectFactory.create(getContext(), getArguments().getString("celestialObject2"), datePosition);
        infoText = getArguments().getString("infoTextPart");
        menuClickAction = getArguments().getInt("menuClickAction");
        eventType = getArguments().getInt("eventType");
        viewAction = getArguments().getInt("viewAction");

        // This field is the dialog title. The local titleRes below shadows it and only labels the
        // first button.
        titleRes = R.string.Center;
        
        View eventSelectionDialogView = LayoutInflater.from(getContext()).inflate(R.layout.date_selection_dialog, null);
        final AlertDialog.Builder polyAlert = new AlertDialog.Builder(getContext());
        polyAlert.setView(eventSelectionDialogView);
        final TextView textViewTitle = (TextView) eventSelectionDialogView.findViewById(R.id.textViewTitle);
        final ImageView imageView = (ImageView) eventSelectionDialogView.findViewById(R.id.imageView);
        
        textViewTitle.setText(Html.fromHtml(celestialObject.getTitle(getContext())));
        imageView.setImageResource(celestialObject.getSortRank(datePosition, getContext()));

    	LinearLayout eventLayout = (LinearLayout)eventSelectionDialogView.findViewById(R.id.linearLayoutContent);
		LinearLayout eventLayoutSelection;

    	// Shadows the infoText field, which is still used as the format argument through
    	// this.infoText.
    	String infoText = null;
		
		//first entry is always current position
		TextView textView = new TextView(getContext());
		textView.setTextAppearance(getContext(), R.style.TextViewNormal);
		textView.setPadding(0, 7, 0, 2);
		boolean currentVisible = celestialObject.isVisibleNight(datePosition);

		// A menuClickAction other than 0 or 1 leaves this at 0 and the description TextView empty.
		int titleRes = 0;
		switch(menuClickAction) {
        	case 0:
        		titleRes = R.string.EventTime;
        		if(currentVisible)
        			infoText = getContext().getString(R.string.DescriptionObjectCurrentlyVisibleEvent, this.infoText);
        		else
        			infoText = getContext().getString(R.string.DescriptionObjectCurrentlyNotVisibleEvent, this.infoText);
        		textView.setText(infoText);
                break;
        	case 1:
        		titleRes = R.string.Time;
        		if(currentVisible)
        			infoText = getContext().getString(R.string.DescriptionObjectCurrentlyVisible, this.infoText);
        		else
        			infoText = getContext().getString(R.string.DescriptionObjectCurrentlyNotVisible, this.infoText);
                textView.setText(infoText);
                break;
		}

        // An event kind of 0 selects the "visible" wording, and any other kind the "at night"
        // wording. The same split picks the strings for the later buttons.
        int timeTitleRes = celestialObject.getEventKind() == 0 ? R.string.Visible : R.string.VisibilityAtNight;
        
        // The first search gets the negated step and the other two the step as is. All three run
        // even for eventType 38, whose results are discarded below.
        RiseSetFinder finder = new RiseSetFinder(datePosition, datePositionEarliest, datePositionLatest);
        risePosition = finder.findFirstVisible(celestialObject, -celestialObject.getSearchStep());
        closestAboveHorizonPosition = finder.findRise(celestialObject, celestialObject.getSearchStep());
        bestObservingPosition = finder.findSet(celestialObject, celestialObject.getSearchStep());
        
        // The first button always offers the unchanged datePosition.
        eventLayoutSelection = new VisibilityTimeButton(getContext(), datePosition, celestialObject, titleRes);
        eventLayoutSelection.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        eventLayoutSelection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// selectedPosition must be set before applySelection, which passes it to the
				// settings.
				selectedPosition = datePosition;
				dismiss();
				applySelection();
			}
		});
        eventLayout.addView(eventLayoutSelection);
        
        //no alternative times for this event type
        if(eventType == 38) {
        	risePosition = null;
        	closestAboveHorizonPosition = null;
        	bestObservingPosition = null;
        }
        
		// The visibility description is shown only when a first-visible time was found.
		if(risePosition != null) {
			//description of the current visibility
			eventLayout.addView(textView);
			
        	//entry for first visible time
			if(!risePosition.isCloseTo(bestObservingPosition, 1200.0)) {
	        	RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        	eventLayoutSelection = new VisibilityTimeButton(getContext(), risePosition, celestialObject, timeTitleRes);
	        	eventLayoutSelection.setLayoutParams(relativeParams);
	    		eventLayout.addView(eventLayoutSelection);
	    		
	            eventLayoutSelection.setOnClickListener(new View.OnClickListener() {
	                
	                @Override
	                public void onClick(View arg0) {
	                	selectedPosition = risePosition;
                		dismiss();
                		applySelection();
	                }
	            });
			}
		}
        
        // The two entries below only apply while the object is not visible at the current time.
        if(!currentVisible) {
	        if(risePosition == null) {
		        TextView eventLayout2Label = new TextView(getContext());
				eventLayout2Label.setTextAppearance(getContext(), R.style.TextViewNormal);
		    	
				// finder.isVisible chooses between the "below horizon all day" text and the "not
				// observable" text.
				if(finder.isVisible(celestialObject))
		    		infoText = getContext().getString(R.string.ObjectAllDayBelowHorizon);
		    	else
		    		infoText = celestialObject.getEventKind() == 0 ? getContext().getString(R.string.ObjectNotObservable) : getContext().getString(R.string.ObjectNotObservableAtNight);
		    	
		    	eventLayout2Label.setText(infoText);
		    	eventLayout.addView(eventLayout2Label);
	        }
        	
        	if(closestAboveHorizonPosition != null) {
		        //entry for "closest time above horizon"
		        int stringId = celestialObject.getEventKind() == 0 ? R.string.ClosestTimeAboveHorizonSun : R.string.ClosestTimeAboveHorizon;
		        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        eventLayoutSelection = new VisibilityTimeButton(getContext(), closestAboveHorizonPosition, celestialObject, stringId);
		        eventLayoutSelection.setLayoutParams(relativeParams);
		    	eventLayout.addView(eventLayoutSelection);
		    	
		    	eventLayoutSelection.setOnClickListener(new View.OnClickListener() {
		    		
		    		@Override
		    		public void onClick(View arg0) {
		    			selectedPosition = closestAboveHorizonPosition;
                		dismiss();
                		applySelection();
		    		}
		    	});
            }
        }

        // The best observing time is offered whether or not the object is visible now.
        if(bestObservingPosition != null) {
	        //entry for "best observing time"
	        int stringId = celestialObject.getEventKind() == 0 ? R.string.BestObservingTimeSun : R.string.BestObservingTime;
	        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        eventLayoutSelection = new VisibilityTimeButton(getContext(), bestObservingPosition, celestialObject, stringId);
	    	eventLayoutSelection.setLayoutParams(relativeParams);
	    	eventLayout.addView(eventLayoutSelection);
	    	
	    	eventLayoutSelection.setOnClickListener(new View.OnClickListener() {
	    		
	    		@Override
	    		public void onClick(View arg0) {
	    			selectedPosition = bestObservingPosition;
            		dismiss();
            		applySelection();
	    		}
	    	});
        }
        
        final Button buttonClose = (Button)eventSelectionDialogView.findViewById(R.id.buttonClose);
        buttonClose.setText(getContext().getString(R.string.Close));
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Close applies nothing, so the settings keep their previous date and object.
            	selectedPosition = null;
            	dismiss();
            }
        });

        final AlertDialog alert = polyAlert.create();
        alert.setTitle(this.titleRes);
        // Tapping outside also dismisses without calling applySelection.
        alert.setCanceledOnTouchOutside(true);
        
		alert.show();
		new NightLayout(getContext(), null).showOverDialog(alert);
        return alert;
    }
    
    private CelestialObjectPopup.CenterClickListener resultListener = null;
    
    public DateSelectionDialog2 setResultListener(CelestialObjectPopup.CenterClickListener listener) {
    	resultListener = listener;
        return this;
    }
    
    /**
     * Leaves now mode, selects the object and moves to selectedPosition. Without a result listener
     * the model opens the view using the layout host; otherwise the listener gets only the object.
     */
    public void applySelection() {
        settings.setNowMode(false);
        settings.setSelectedObject(celestialObject, null);
    	settings.setDatePosition(getContext(), selectedPosition, false, false);
    	
    	if(resultListener == null)
    		settings.selectMoon(getContext(), selectedPosition, celestialObject, celestialObject2, eventType, model, viewAction);
    	else
    		resultListener.onCenterClicked(celestialObject);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps settings, resultListener and model across configuration changes, since none of
        // them are in the arguments.
        setRetainInstance(true);
    }
}
