/*
 * Quality-check and duty-start methods of the stand-in replacement of the app's server (FleetServer), for tests
 * and the start command: the vehicle quality checklist, its answers and photos (SOAP UploadCarQualityImage_New1),
 * and the chauffeur starting an accepted duty (UpdateDutyStatus "DriverStart").
 * Not the real server: computed from the request and the store. Written from the app's callers:
 * AcceptedDutyListAdapter, QualityQuestionsFragment, NewImageUploadActivity, VehicleQualityCheckActivity,
 * QualityCheckQueFragment, UploadQualityCheckImageAsyncTask, OfflineQualityChecksSyncService and the models
 * VehicleQualityCheckScreenModel, VehicleQualityCheckQueModel, AcknowledgeMessage, UpdateDutyStatusResponseModel.
 */
package com.lanbebex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lanbebex.server.FleetServer.integer;
import static com.lanbebex.server.FleetServer.str;

final class QualityCheckMethods {

    /** QuestionType of a yes/no question (1 free text, 3 a choice or a photo). */
    private static final int YES_NO = 2;

    private QualityCheckMethods() {
    }

    static void register(Map<String, FleetServer.Handler> registry) {
        registry.put("GetDetailsForCarQualityCheckNewVersion", (p, store) -> checklist(p, store, true));
        registry.put("GetDetailsForCarQualityCheck_New", (p, store) -> checklist(p, store, false));
        registry.put("SaveResponsesForCarQualityCheck_New", (p, store) -> saveResponses(p, store, true));
        registry.put("SaveResponsesForCarQualityCheck", (p, store) -> saveResponses(p, store, false));
        registry.put("UploadCarQualityImage_New1", QualityCheckMethods::uploadImage);
        registry.put("UpdateDutyStatus", QualityCheckMethods::driverStart);
    }

    /** {Carid, CarStatus, CarVendorId, BookingID?, selectedLanguage} -> {FailureMessage, Screens[questions, photos]}. */
    static Object checklist(JsonObject p, Store store, boolean forBooking) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (store) {
            Store.Car car = store.car(integer(p, "Carid", 0));
            String failure = car == null ? "Car " + str(p, "Carid") + " is not registered with us." : null;
            if (failure == null && forBooking) failure = startableDutyFailure(store, car, str(p, "BookingID"));
            r.put("FailureMessage", failure);
            if (failure != null) return FleetServer.GSON.toJson(r);
            List<Object> screens = new ArrayList<>();
            screens.add(screen(store, 1, "Vehicle check", forBooking));
            screens.add(screen(store, 2, "Vehicle photos", forBooking));
            r.put("Screens", screens);
            return FleetServer.GSON.toJson(r);
        }
    }

    /**
     * The questions of one screen. The booking's check (NewVersion) asks only yes/no questions on screen 1, its
     * selfie included; the car's own check (VehicleQualityCheckActivity) asks every kind but the selfie.
     */
    private static Map<String, Object> screen(Store store, int number, String name, boolean forBooking) {
        List<Object> questions = new ArrayList<>();
        for (Store.QualityQuestion q : store.qualityQuestions) {
            if (q.screen != number || !asked(q, forBooking)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("QuestionId", q.id);
            m.put("QuestionText", q.text);
            m.put("QuestionType", q.type);
            m.put("AnswerHint", q.hint);
            m.put("IsMandatory", q.mandatory);
            m.put("isSelfieYN", q.selfie);
            m.put("AnswerChoices", q.type == YES_NO ? new String[]{"YES", "NO"} : null);
            m.put("SurveyId", number);
            m.put("ScreenName", name);
            questions.add(m);
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("ScreenName", name);
        s.put("IsSurveyMandatory", !questions.isEmpty());
        s.put("Questions", questions);
        return s;
    }

    private static boolean asked(Store.QualityQuestion q, boolean forBooking) {
        if (q.screen != 1) return true;
        return forBooking ? q.type == YES_NO : !q.selfie;
    }

    /** Null when the car holds the booking and may start it; else why not. */
    private static String startableDutyFailure(Store store, Store.Car car, String bookingId) {
        Store.Duty duty = duty(store, bookingId);
        if (duty == null || duty.carId == null || duty.carId != car.id) {
            return "Booking " + bookingId + " is not allotted to car " + car.regnNo + ".";
        }
        if (!"Accepted".equalsIgnoreCase(duty.status) && !TripMethods.DRIVER_STARTED.equals(duty.status)) {
            return "Booking " + bookingId + " is " + duty.status + ".";
        }
        return null;
    }

    /** {CarId, CarStatus, CarVendorId, BookingID?, Answers[{QuestionId, Answer}]} -> AcknowledgeMessage. */
    static Object saveResponses(JsonObject p, Store store, boolean forBooking) {
        synchronized (store) {
            Store.Car car = store.car(integer(p, "CarId", 0));
            if (car == null) return SessionMethods.ack(false, "Car " + str(p, "CarId") + " is not registered with us.", null);
            Long bookingId = null;
            if (forBooking) {
                String failure = startableDutyFailure(store, car, str(p, "BookingID"));
                if (failure != null) return SessionMethods.ack(false, failure, null);
                bookingId = Long.parseLong(str(p, "BookingID"));
            }
            Map<Integer, String> answers = new LinkedHashMap<>();
            JsonElement list = p.get("Answers");
            if (list != null && list.isJsonArray()) {
                for (JsonElement e : (JsonArray) list) {
                    if (!e.isJsonObject()) continue;
                    JsonObject a = e.getAsJsonObject();
                    answers.put(integer(a, "QuestionId", 0), str(a, "Answer"));
                }
            }
            for (Store.QualityQuestion q : store.qualityQuestions) {
                if (q.screen != 1 || q.selfie || !asked(q, forBooking)) continue;
                String answer = answers.get(q.id);
                boolean answered = q.type == YES_NO ? "YES".equalsIgnoreCase(answer) || "NO".equalsIgnoreCase(answer)
                        : answer != null && !answer.isBlank();
                if (q.mandatory && !answered) {
                    return SessionMethods.ack(false, "Question \"" + q.text + "\" is not answered.", null);
                }
            }
            for (Map.Entry<Integer, String> a : answers.entrySet()) {
                Store.QualityAnswer answer = new Store.QualityAnswer();
                answer.carId = car.id;
                answer.bookingId = bookingId;
                answer.questionId = a.getKey();
                answer.answer = a.getValue();
                store.qualityAnswers.add(answer);
            }
            return SessionMethods.ack(true, null, answers.size() + " answers saved for car " + car.regnNo + ".");
        }
    }

    /** SOAP (image, CarId, CarStatus, CarVendorId, QuestionId, BookingId?, IsprimaryImages?) -> "success" once kept. */
    static Object uploadImage(JsonObject p, Store store) {
        synchronized (store) {
            Store.Car car = store.car(integer(p, "CarId", 0));
            if (car == null) return "Car " + str(p, "CarId") + " is not registered with us.";
            int questionId = integer(p, "QuestionId", 0);
            boolean known = false;
            for (Store.QualityQuestion q : store.qualityQuestions) known |= q.id == questionId;
            if (!known) return "Unknown question " + questionId + ".";
            String image = str(p, "image");
            try {
                if (image == null || Base64.getDecoder().decode(image.replaceAll("\\s", "")).length == 0) return "No image received.";
            } catch (IllegalArgumentException e) {
                return "The image is not base64.";
            }
            Store.QualityAnswer answer = new Store.QualityAnswer();
            answer.carId = car.id;
            String bookingId = str(p, "BookingId");
            answer.bookingId = bookingId == null || bookingId.isBlank() ? null : Long.valueOf(bookingId.trim());
            answer.questionId = questionId;
            answer.image = image;
            answer.primaryImage = "true".equalsIgnoreCase(str(p, "IsprimaryImages"));
            store.qualityAnswers.add(answer);
            return "success";
        }
    }

    /** {DutyStatus:"DriverStart", DeviceId (the car's number), DutySlipNo, ...} -> UpdateDutyStatusResponseModel. */
    static Object driverStart(JsonObject p, Store store) {
        String status = str(p, "DutyStatus");
        if (!"DriverStart".equals(status)) return SessionMethods.ack(false, "Unknown duty status " + status + ".", null);
        synchronized (store) {
            Store.Car car = store.carByRegnNo(str(p, "DeviceId"));
            if (car == null) return SessionMethods.ack(false, "Car " + str(p, "DeviceId") + " is not registered with us.", null);
            String failure = startableDutyFailure(store, car, str(p, "DutySlipNo"));
            if (failure != null) return SessionMethods.ack(false, failure, null);
            Store.Duty duty = duty(store, str(p, "DutySlipNo"));
            if (!TripMethods.DRIVER_STARTED.equals(duty.status)) {
                duty.status = TripMethods.DRIVER_STARTED;
                duty.driverStartedAt = System.currentTimeMillis();
            }
            return SessionMethods.ack(true, null, "Duty " + duty.bookingId + " started.");
        }
    }

    private static Store.Duty duty(Store store, String bookingId) {
        try {
            return bookingId == null ? null : store.duty(Long.parseLong(bookingId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
