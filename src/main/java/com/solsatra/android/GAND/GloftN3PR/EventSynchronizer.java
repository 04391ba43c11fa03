package com.solsatra.android.GAND.GloftN3PR;


import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background worker that moves queued events into the MessageCache and migrates GLOTv2 records on
 * start. storeEvent, recoverMessage and the wait in run share the monitor of this.
 */
public final class EventSynchronizer extends BaseTask implements Runnable {
	
	private GlotManager owner;
	private MessageCache messageStore;
	
	private Vector pendingEvents = new Vector();
	
	Thread worker = null;
	boolean stopRequested;
	private boolean recoverEnabled;
	private boolean pushBackDone;

	EventSynchronizer(GlotManager manager)
	{
		recoverEnabled = true;
		pushBackDone = false;
		
		owner = manager;
		
		messageStore = MessageCache.getInstance(owner);
		
		messageStore.resetIfMismatch(GlotManager.getVersion());

		// reset flag
		stopRequested = false;
	}

	/**
	 * Keys are JSON event strings and values are JSON counter objects. Every counter except
	 * "automaticevent" is copied into the event data. A JSONException skips that entry and leaves
	 * it in the table.
	 */
	private void flushBatched(Hashtable eventsHash)
	{
		Enumeration e = eventsHash.keys();

		while (e.hasMoreElements()) {
			try {
				Object nextElement = e.nextElement();
				
				String cachedEvent = nextElement.toString();
				
				JSONObject event = new JSONObject(cachedEvent);

				int type = event.getInt("type");

				GlotEvent eventToSave = new GlotEvent(type, 2);
				JSONObject data = event.getJSONObject("data");

				JSONObject batchedEvent = new JSONObject(eventsHash.get(cachedEvent).toString());

				JSONArray names = batchedEvent.names();
				int accumulateCount = names.length();
				
				for (int i = 0; i < accumulateCount; i++) {
					String itemName = names.getString(i);
					
					if (itemName.compareTo("automaticevent") != 0) {
						data.put(itemName, batchedEvent.getInt(itemName));
					}
				}

				// With more than two counters, the accumulated "count" moves to count_sb and count
				// becomes 1. Example: {count:5, automaticevent, x} gives count_sb 5, count 1.
				if (accumulateCount > 2) {
					data.put("count_sb", data.getInt("count"));
					data.put("count", 1);
				} 
				else {
					data.put("count_sb", 1);
				}

				eventToSave.json = event;
				
				owner.prepareEvent(eventToSave);
				
				GlotUtils.logInfo("FLUSH Batched event to message" +  event.toString());
				
				storeEvent(eventToSave);

				eventsHash.remove(nextElement);

			} catch (JSONException jsonEx) {
				GlotUtils.logInfo(jsonEx.getMessage());
			}
		}
	}

	private void saveEvent(GlotEvent event, boolean immediate)
	{
		// An event is removed from the queue only after it is stored successfully. Immediate
		// events were never queued.
		if (storeEvent(event)) {
			if (!immediate) {
				pendingEvents.removeElement(event);
			}
		}
	}

	private boolean storeEvent(GlotEvent event)
	{
		boolean success = false;
	    synchronized (this) {
			try {
				// Appends to the message already stored under event.gT. If that message refuses
				// the event, a fresh message holding only this event is saved under the same key.
				GlotMessage msg = messageStore.readMessage(event.gT);
				
				if (msg != null) {
					if (msg.addEvent(event)) {
						GlotUtils.logInfo("Saving event " + event.gS + " to old message");
						
						return messageStore.saveMessage(msg, event.gT);
					} else {
						GlotUtils.logInfo("Can not saving event " + event.gS + " to old message");
					}
				}
				
				msg = new GlotMessage(GlotManager.getVersion());
				
				msg.addEvent(event);
				
				GlotUtils.logInfo("Saving event " + event.gS + " to new message");
				
				success = messageStore.saveMessage(msg, event.gT);
			} catch (Exception ex) {
				GlotUtils.logInfo("ERROR when saving message");
				GlotUtils.printError(ex);
				
				success = false;
			}
			
			return success;
		}

	}

	private void recoverMessage(int messageType)
	{
		synchronized (this) {
			if (messageStore.hasAsyncFile(messageType)) {
				try {
					GlotMessage asyncMsg = null;
					GlotMessage msg = null;

					asyncMsg = messageStore.readAsyncMessage(messageType);
					msg = messageStore.readMessage(messageType);
					// With no stored message left, the async events go into a new one.
					if (msg == null) {
						msg = new GlotMessage(GlotManager.getVersion());
					}

					JSONArray asyncevents = asyncMsg.dX.getJSONArray("events");
					JSONArray events = msg.dX.getJSONArray("events");

					// Async events are appended last-first, so their order ends up reversed.
					for (int i = asyncevents.length() - 1; i >= 0; --i) {
						int evtType = ((JSONObject) asyncevents.get(i)).getInt("type");

						events.put(asyncevents.get(i));

						GlotUtils.logLeveled(
								"[Recover]: Pushing back event " + evtType + ":" + ((JSONObject) asyncevents.get(i)).toString(), 1);
					}

					// A failed save keeps the async file, which is then sent as it is.
					if (!messageStore.saveMessage(msg, messageType)) {
						return;
					}

				} catch (Exception ex) {
					GlotUtils.logInfo("ERROR when pushback event: " + messageType);
				}

				// The async file is cleared once the merge is saved, or when it cannot be read.
				messageStore.clearAsyncFile(messageType);
			}

		}

	}
	
	/**
	 * Legacy migration: push back events into message store from GLOTv2 message records.
	 */
	private void pushBackLegacyRecord(int record)
	{
		String name = "GLOT_" + record;
		
		// open GLOTv2 message record
		javax.microedition.rms.RecordStore messageRecord = GlotUtils.openRecord(name, false);
		
		if (messageRecord == null) {
			// no GLOTv2 message record
			GlotUtils.logInfo("No GLOTv2 message record " + record + " found!");
			return;
		}
		
		try {
			if (messageRecord.getNumRecords() > 0) {
				// The first 4 bytes of the record are skipped before the JSON.
				byte[] src = messageRecord.getRecord(1);
				
				String jsonStr = GlotUtils.decodeUtf8From(src, 4);
				
				JSONObject json = new JSONObject(jsonStr);
				
				JSONArray events = json.getJSONArray("events");
				
				for (int i = 0; i < events.length(); i++) {
					JSONObject event = events.getJSONObject(i);
					
					GlotEvent newEvent = new GlotEvent(event.getInt("type"), 0);
					
					newEvent.json = event;
					
					storeEvent(newEvent);
				}
				
				GlotUtils.logInfo("Push back from GLOTv2 message record " + record + " : " + jsonStr);
			}
		} catch (Exception err) {
			GlotUtils.logInfo(err.getMessage());
		}
		finally {
			// delete GLOTv2 message records
			GlotUtils.deleteRecord(name);
		}
	}
	
	/**
	 * Legacy migration: push back batch events into batch message store
	 */
	private void loadBatchEvents()
	{
		javax.microedition.rms.RecordStore ra = GlotUtils.openRecord("SAGFdfajkshSF2345sMHL", false);
		
		if (ra == null) {
			// no GLOTv2 batch events record
			GlotUtils.logInfo("No GLOTv2 batch events record found!");
			return;
		}
		
		// store "event hash" and "the number of batched event"
		Hashtable bags = new Hashtable();
		
		try {
			byte[] src = ra.getRecord(1);
			
			int offset = 0;
			
			// Layout: an int count, then count pairs of (int byteLength, UTF-8 key, int
			// byteLength, UTF-8 JSON), all big-endian.
			int bagCount = GlotUtils.readInt(src, offset);
			offset += 4;
			
			// loading the batches events
			for (int i = 0; i < bagCount; i++) {
				int len = GlotUtils.readInt(src, offset);
				offset += 4;
				
				String key = GlotUtils.decodeUtf8(src, offset, len);
				offset += len;
				
				len = GlotUtils.readInt(src, offset);
				offset += 4;
				
				String jsonStr = GlotUtils.decodeUtf8(src, offset, len);
				offset += len;
				
				GlotUtils.logLeveled("LOAD SAVED GLOTv2 BATCH EV  " + key + "/" + jsonStr, 1);
				
				bags.put(key, new JSONObject(jsonStr));
			}
			
			if (bags.size() > 0) {
				flushBatched(bags);
			}
		} catch (Exception err) {
			GlotUtils.logInfo("ERROR when load batch " + err.getMessage());
		}
		finally {
			GlotUtils.deleteRecord("SAGFdfajkshSF2345sMHL");
		}
	}

	public final boolean addEvent(GlotEvent event, boolean immediate)
	{
		boolean success = false;
		
		if (event != null) {
			// Deactivated and null events return false. Immediate events are stored on the
			// caller's thread, and all others wait for the worker.
			if (EventFilter.isDeactivated(event.gT)) {
				GlotUtils.logInfo("(!) Deactivated event added! Event type: " + event.gT);
				
				return false;
			}
			else if (immediate) {
				GlotManager.hasConnectivity();
				
				saveEvent(event, immediate);
			} 
			else {
				pendingEvents.addElement(event);
			}
			
			success = true;
		}
		
		return success;
	}

	public final void start()
	{
		if (worker != null) {
			try {
				// wait thread to terminate
				worker.join();
			} catch (Exception e) {
				// thread can be interrupted here
			}
		}
		
		worker = new Thread(this);
		worker.start();
	}
	
	@Override
	public final void run()
	{
		/*
		 * Legacy migration: read "the message records" from old GLOTv2 & push them back (into message store of GLOTv3).
		 */
		{
			javax.microedition.rms.RecordStore ra = GlotUtils.openRecord("GLOT_synchronizerCounter", false);
			
			if (ra == null) {
				// no GLOTv2 counter record
				GlotUtils.logInfo("No GLOTv2 counter record found!");
			}
			else {
				int currentCount;
				int maxCount;
				
				try {
					byte[] bundle = ra.getRecord(1);
					
					int offset = 0;
					
					currentCount = GlotUtils.readInt(bundle, offset);
					offset += 4;
					maxCount = GlotUtils.readInt(bundle, offset);
					offset += 4;
					
					GlotUtils.logInfo("Counter from GLOTv2 found: " + currentCount + " : " + maxCount);
				} catch (Exception err) {
					GlotUtils.logInfo(err.getMessage());
					
					// nothing to push back
					currentCount = 0;
					maxCount = -1;
				}
				finally {
					// delete old counter record
					GlotUtils.deleteRecord("GLOT_synchronizerCounter");
				}
				
				// push back messages
				for (int i = currentCount; i <= maxCount; i++) {
					pushBackLegacyRecord(i);
				}
			}
		}
		
		/*
		 * Legacy migration: read "the batch events" from old GLOTv2 & push them back (into message store of GLOTv3).
		 */
		{
			loadBatchEvents();
		}
		
		// synchronizes the event add up
		while (!stopRequested) {
			try {
				synchronized (this) {
					// Polls every 50 ms. addEvent does not notify, so queued events wait up to one
					// interval.
					wait(50);
				}
			} catch (Exception e) {
				// ignore exception!
			}

			// Stops if stopRequested flag set & event pending list is empty.
			if (stopRequested && pendingEvents.size() == 0) {
				break;
			}

			for (; pendingEvents.size() > 0;) {
				GlotEvent eventToSave = (GlotEvent) pendingEvents.elementAt(0);
				
				// Event type 3 switches messages instead of being stored.
				if (eventToSave.gT == 3) {
					pendingEvents.removeElement(eventToSave);
					
					// Push back events of async messages once.
					if (!pushBackDone) {
						pushBackDone = true;
						
						recoverMessage(1);
						recoverMessage(0);
						recoverMessage(2);
					}
					
					GlotUtils.logInfo("m_manager.HasConnectivity() : " + GlotManager.hasConnectivity());
					
					if (GlotManager.hasConnectivity()) {
						// A new message is fetched only for types with no pending async file.
						// Recovery has already run for types 1, 0 and 2, in that order.
						if (recoverEnabled && !messageStore.hasAsyncFile(1)) {
							messageStore.getMessage(1);
						}
						
						if (recoverEnabled && !messageStore.hasAsyncFile(0)) {
							messageStore.getMessage(0);
						}
						
						if (recoverEnabled && !messageStore.hasAsyncFile(2)) {
							messageStore.getMessage(2);
						}
						
						owner.messagesReady = true;
					}
				}
				else {
					GlotManager.hasConnectivity();
					
					saveEvent(eventToSave, false);
					// An event that could not be stored stays first; it is tried again after the wait.
					if (pendingEvents.contains(eventToSave)) {
						break;
					}
				}
			}
		}
		
	}
}
