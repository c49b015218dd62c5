// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.fleeber.api.domain.enumx.NotificationType;
import com.fleeber.api.domain.notes.ProfileNote;
import com.fleeber.api.domain.notes.PublicationNote;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import network.amy.rest.common.data.ApiResponseWithException;

/**
 * Notes, the acting profile's marks of appreciation on publications and profiles: toggling,
 * setting and listing them. A new note tells the noted profile.
 */
final class NoteEndpoints {

    private NoteEndpoints() {
    }

    /**
     * POST notes/publications/{publicationId}/toggle: the answer's response is true when the note
     * was given or taken back, as the app reads it, or false with a message when the publication
     * is gone.
     */
    static Reply toggle(Call call) {
        long profileId = call.actingProfile(call.caller());
        long publicationId = call.id(call.path("publicationId"), "publicationId");
        ServerData.Publication publication = call.data.publications.get(publicationId);
        ApiResponseWithException answer = new ApiResponseWithException();
        if (publication == null) {
            answer.setResponse(false);
            answer.setMessage("This publication no longer exists.");
            return Reply.json(answer);
        }
        boolean noted = !ServerData.notesOf(call.data.publicationNotes, profileId).containsKey(publicationId);
        if (set(call.data.publicationNotes, profileId, publicationId, noted)) {
            call.data.notify(publication.senderId, NotificationType.PUBLICATION_NOTE, publicationId, profileId);
        }
        answer.setResponse(true);
        answer.setMessage(noted ? "You gave a note." : "You took your note back.");
        return Reply.json(answer);
    }

    /**
     * POST notes/publications/{publicationId}?hasNote: true when the publication exists.
     */
    static Reply setPublication(Call call) {
        long profileId = call.actingProfile(call.caller());
        long publicationId = call.id(call.path("publicationId"), "publicationId");
        ServerData.Publication publication = call.data.publications.get(publicationId);
        if (publication == null) {
            return Reply.json(false);
        }
        if (set(call.data.publicationNotes, profileId, publicationId, hasNote(call))) {
            call.data.notify(publication.senderId, NotificationType.PUBLICATION_NOTE, publicationId, profileId);
        }
        return Reply.json(true);
    }

    /**
     * POST notes/profiles/{profileId}?hasNote: true when the profile exists and is not the acting
     * one.
     */
    static Reply setProfile(Call call) {
        long profileId = call.actingProfile(call.caller());
        long notedId = call.id(call.path("profileId"), "profileId");
        if (!call.data.profiles.containsKey(notedId) || notedId == profileId) {
            return Reply.json(false);
        }
        if (set(call.data.profileNotes, profileId, notedId, hasNote(call))) {
            call.data.notify(notedId, NotificationType.PROFILE_NOTE, profileId, profileId);
        }
        return Reply.json(true);
    }

    /**
     * GET notes/profiles: every profile the acting profile gave a note.
     */
    static Reply profiles(Call call) {
        long profileId = call.actingProfile(call.caller());
        List<ProfileNote> notes = new ArrayList<>();
        for (Map.Entry<Long, Date> given : ServerData.notesOf(call.data.profileNotes, profileId).entrySet()) {
            ProfileNote note = new ProfileNote();
            note.setHasNote(true);
            note.setProfileID(given.getKey());
            note.setCreated(given.getValue());
            notes.add(note);
        }
        return Reply.json(notes);
    }

    /**
     * GET notes/publications: every publication the acting profile gave a note.
     */
    static Reply publications(Call call) {
        long profileId = call.actingProfile(call.caller());
        List<PublicationNote> notes = new ArrayList<>();
        for (Map.Entry<Long, Date> given : ServerData.notesOf(call.data.publicationNotes, profileId).entrySet()) {
            PublicationNote note = new PublicationNote();
            note.setHasNote(true);
            note.setPublicationID(given.getKey());
            note.setCreated(given.getValue());
            notes.add(note);
        }
        return Reply.json(notes);
    }

    private static boolean hasNote(Call call) {
        String value = call.required("hasNote");
        if (!value.equals("true") && !value.equals("false")) {
            throw new Reply.Refused(400, "hasNote must be true or false");
        }
        return value.equals("true");
    }

    /**
     * Gives or takes back one note; true when a note was newly given.
     */
    private static boolean set(Map<Long, Map<Long, Date>> all, long profileId, long notedId, boolean hasNote) {
        Map<Long, Date> notes = ServerData.notesOf(all, profileId);
        if (!hasNote) {
            notes.remove(notedId);
            return false;
        }
        return notes.putIfAbsent(notedId, new Date()) == null;
    }
}
