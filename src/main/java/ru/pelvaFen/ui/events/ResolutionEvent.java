package ru.pelvaFen.ui.events;

/** EventBus event: the image resolution for requests was changed in the settings. */
public class ResolutionEvent {
}
