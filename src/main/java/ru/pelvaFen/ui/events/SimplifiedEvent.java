package ru.pelvaFen.ui.events;

/** EventBus event: the simplified mode or the list view settings were changed. */
public class SimplifiedEvent {
}
