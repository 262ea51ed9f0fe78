/*
 * Hands out request codes for SBundle events and keeps each bundle under its code until a result
 * code is set on it. This is a single shared instance. A caller registers a bundle with
 * generateRequestCode, reads completed ones with getFinishedResults, and then drops them with
 * clearFinishedResults.
 */
package com.solrafen.snappii.application.activityresultbus;

import com.solrafen.snappii.ui.view.SBundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityResultBus
{
	//map <request code, data>
	private Map<Integer, SBundle> activityResultDataMap = new HashMap<>();

	// Уникальность объекта
	private static ActivityResultBus instance;

	// Получить объект
	public static ActivityResultBus getInstance()
	{
		if(instance == null)
			synchronized(ActivityResultBus.class)
			{
				if(instance == null)
					instance = new ActivityResultBus();
			}
		return instance;
	}
	
	// Конструктор
	private ActivityResultBus()
	{
	}

	public int generateRequestCode(SBundle viewActionEvent)
	{
		int requestCode = getNextRequestId();
		// The bundle's action id is set to the same code as its map key, so a result that comes
		// back with that code can be matched to the bundle.
		viewActionEvent.setActionId(requestCode);
		activityResultDataMap.put(requestCode, viewActionEvent);
		return requestCode;
	}


	private Integer getNextRequestId() {
		// Numbering starts at 10000. Otherwise the next code is the largest live key plus one:
		// keys {10000, 10003} give 10004. Once every entry has been cleared, numbering starts
		// again at 10000, so codes can repeat.
		Integer nextId = 10000;
		if (!activityResultDataMap.isEmpty()) {
			nextId = Collections.max(activityResultDataMap.keySet()) + 1;
		}
		return nextId;
	}
	
	public SBundle getData(int activityResultRequestCode)
	{
		return activityResultDataMap.get(activityResultRequestCode);
	}

	public Map<Integer, SBundle> getFinishedResults() {
		Map<Integer, SBundle> finishedViewActionEvents = new HashMap<Integer, SBundle>();

		for (Map.Entry<Integer, SBundle> entry : activityResultDataMap.entrySet()) {
			
			// An entry counts as finished once its result code is non-null. Entries still waiting
			// are left out of the copy.
			if (entry.getValue().getResultCode() != null) {
				finishedViewActionEvents.put(entry.getKey(), entry.getValue());
			}

		}
		return finishedViewActionEvents;
	}

	public void clearFinishedResults() {
		Iterator<Map.Entry<Integer, SBundle>> iterator = activityResultDataMap
				.entrySet().iterator();

		while(iterator.hasNext()) {
			Map.Entry<Integer, SBundle> entry = iterator.next();
			
			if (entry.getValue().getResultCode() != null) {
				// Removing through the iterator lets entries be deleted while the entry set is
				// being walked.
				iterator.remove();
			}
		}
	}
}
