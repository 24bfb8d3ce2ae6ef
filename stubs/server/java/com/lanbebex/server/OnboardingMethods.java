/*
 * Onboarding methods of the stand-in replacement of the app's server (FleetServer), for tests and the start
 * command: reference data, a new vendor or chauffeur, vendor, car and chauffeur details and
 * the document pages (SOAP UploadVendorOnboardingDocuments_PageWise, finish/delete of a document section).
 * Written from the app's callers: LoginActivity, VendorHomeActivity, OnBoardAsyncTask, OnBoardPersonActivity,
 * OnBoardVendor/Car/ChauffeurAsyncTask, UploadDocumentAsyncTask, FinishedDeleteOnBoardDocument and the models
 * StaticDataForVendorOnBoarding, CityInfo, RelationshipManager, MakeModel, CarModel, DocumentWisePageCount,
 * PersonalDetailApiResponse (their @SerializedName names are the JSON keys below).
 */
package com.lanbebex.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lanbebex.server.FleetServer.integer;
import static com.lanbebex.server.FleetServer.str;

/**
 * Each handler registered here takes the request's JSON fields and the shared Store, locks the
 * store while it reads or changes it, and answers with a map holding FailureMessage and an
 * HttpStatus of 200 even on failure; the page upload instead answers the string "true" or "false".
 * New vendor, car and chauffeur ids are one more than the largest id in their list, or 2001, 3001
 * and 4001 when the list is empty. Document pages are grouped by owner id, owner kind and document
 * type, and are kept by page number. An upload is refused unless the owner exists, the bytes start
 * like a JPEG or PNG, and the page number lies between 1 and that type's configured page count.
 * Uploading or deleting a page reopens a finished section, and a section can only be finished once
 * it has a page. Deletion picks a page by its position among the stored pages, not by its page
 * number.
 */
final class OnboardingMethods {

    private OnboardingMethods() {
    }

    static void register(Map<String, FleetServer.Handler> registry) {
        registry.put("GetStaticDataForVendorOnboarding", OnboardingMethods::staticData);
        registry.put("RegisterNewVendor", OnboardingMethods::registerNewVendor);
        registry.put("UpdateVendorDetails", OnboardingMethods::updateVendorDetails);
        registry.put("UpdateCarDetails", OnboardingMethods::updateCarDetails);
        registry.put("UpdateChauffeurDetails", OnboardingMethods::updateChauffeurDetails);
        registry.put("UploadVendorOnboardingDocuments_PageWise", OnboardingMethods::uploadPage);
        registry.put("FinishedVendorOnboardingDocument", OnboardingMethods::finishDocument);
        registry.put("DeleteVendorOnboardingDocument", OnboardingMethods::deletePage);
    }

    /** GET -> {IsSuccess, FailureMessage, HttpStatus, CityList, MakeModel, DocumentWisePageCount}. */
    static Object staticData(JsonObject p, Store store) {
        synchronized (store) {
            List<Map<String, Object>> cities = new ArrayList<>();
            for (Store.City city : store.onboardingCities) {
                List<Map<String, Object>> managers = new ArrayList<>();
                for (Store.RelationshipManager rm : city.relationshipManagers) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Cityid", city.id);
                    m.put("RelationshipManagerId", rm.id);
                    m.put("CityName", city.name);
                    m.put("EmailId", rm.emailId);
                    m.put("Phone", rm.phone);
                    m.put("RelationshipManagerName", rm.name);
                    managers.add(m);
                }
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("Cityid", city.id);
                c.put("CityName", city.name);
                c.put("Lat", city.lat);
                c.put("Lon", city.lon);
                c.put("RelationshipManagers", managers);
                cities.add(c);
            }
            List<Map<String, Object>> makes = new ArrayList<>();
            for (Store.CarMake make : store.carMakes) {
                List<Map<String, Object>> models = new ArrayList<>();
                for (Store.CarModel model : make.models) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("CarModelId", model.id);
                    m.put("CarModelName", model.name);
                    models.add(m);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("CarMake", make.make);
                m.put("CarModels", models);
                makes.add(m);
            }
            Map<String, Object> r = result(null);
            r.put("IsSuccess", true);
            r.put("CityList", cities);
            r.put("MakeModel", makes);
            r.put("DocumentWisePageCount", new LinkedHashMap<>(store.documentPageCounts));
            return r;
        }
    }

    /**
     * POST {IsVendorChauffeur, FirstName, LastName, VendorName, EmailId, Phone, CityId, PreferredLanguage,
     * RelationshipManager?, CarVendorId?} -> {IsSuccess, FailureMessage, HttpStatus, VendorId, VendorCarId,
     * VendorChauffeurId}. With CarVendorId (a logged-in vendor) a chauffeur of that vendor; else a new vendor, and
     * for IsVendorChauffeur also the vendor's own chauffeur.
     */
    static Object registerNewVendor(JsonObject p, Store store) {
        Map<String, Object> r = result(null);
        r.put("IsSuccess", false);
        r.put("VendorId", 0);
        r.put("VendorCarId", 0);
        r.put("VendorChauffeurId", 0);
        String phone = str(p, "Phone");
        boolean chauffeur = Boolean.parseBoolean(str(p, "IsVendorChauffeur"));
        int carVendorId = integer(p, "CarVendorId", 0);
        synchronized (store) {
            if (blank(str(p, "FirstName")) || blank(phone)) return failure(r, "First name and mobile number are required.");
            for (Store.Vendor v : store.vendors) {
                if (phone.equals(v.phone)) return failure(r, "Mobile number " + phone + " is already registered.");
            }
            for (Store.Chauffeur ch : store.chauffeurs) {
                if (phone.equals(ch.mobile)) return failure(r, "Mobile number " + phone + " is already registered.");
            }
            Store.Vendor vendor;
            if (carVendorId > 0) {
                vendor = store.vendor(carVendorId);
                if (vendor == null) return failure(r, "Vendor " + carVendorId + " is not registered with us.");
            } else {
                int cityId = integer(p, "CityId", 0);
                Store.City city = null;
                for (Store.City c : store.onboardingCities) if (c.id == cityId) city = c;
                if (city == null) return failure(r, "Please select a city we serve.");
                if (!chauffeur && blank(str(p, "VendorName"))) return failure(r, "Vendor name is required.");
                vendor = new Store.Vendor();
                vendor.id = nextId(store.vendors.stream().mapToInt(v -> v.id).max().orElse(2000));
                vendor.userId = phone;
                vendor.name = blank(str(p, "VendorName")) ? str(p, "FirstName") + " " + str(p, "LastName") : str(p, "VendorName");
                vendor.firstName = str(p, "FirstName");
                vendor.lastName = str(p, "LastName");
                vendor.email = str(p, "EmailId");
                vendor.phone = phone;
                vendor.cityId = city.id;
                vendor.cityName = city.name;
                vendor.preferredLanguage = str(p, "PreferredLanguage");
                vendor.relationshipManagerId = integer(p, "RelationshipManager", 0);
                store.vendors.add(vendor);
            }
            r.put("VendorId", vendor.id);
            if (chauffeur) {
                Store.Chauffeur ch = new Store.Chauffeur();
                ch.id = nextId(store.chauffeurs.stream().mapToInt(c -> c.id).max().orElse(4000));
                ch.name = (str(p, "FirstName") + " " + (blank(str(p, "LastName")) ? "" : str(p, "LastName"))).trim();
                ch.mobile = phone;
                ch.vendorId = vendor.id;
                ch.status = 1;
                ch.emailId = str(p, "EmailId");
                ch.preferredLanguage = str(p, "PreferredLanguage");
                store.chauffeurs.add(ch);
                r.put("VendorChauffeurId", ch.id);
            }
            r.put("IsSuccess", true);
            return r;
        }
    }

    /** POST {VendorId, VendorName?, VendorAddress?, PANNumber?, AccountNumber?, IFSCCode?} -> {FailureMessage}. */
    static Object updateVendorDetails(JsonObject p, Store store) {
        synchronized (store) {
            Store.Vendor vendor = store.vendor(integer(p, "VendorId", 0));
            if (vendor == null) return result("Vendor " + str(p, "VendorId") + " is not registered with us.");
            String pan = str(p, "PANNumber");
            if (pan != null && !pan.trim().toUpperCase().matches("[A-Z]{5}[0-9]{4}[A-Z]")) {
                return result("PAN number " + pan + " is not valid.");
            }
            if (str(p, "VendorAddress") != null) vendor.address = str(p, "VendorAddress");
            if (pan != null) vendor.panNumber = pan.trim().toUpperCase();
            if (str(p, "AccountNumber") != null) vendor.accountNumber = str(p, "AccountNumber");
            if (str(p, "IFSCCode") != null) vendor.ifscCode = str(p, "IFSCCode");
            return result(null);
        }
    }

    /**
     * POST {VendorId, VendorCarId?, RegnNo?, CarModelId?, RegistrationDate?, InsuranceExpiryDate?, PermitDate?,
     * FuelTypeId?, FitnessExpiryDate?} -> {FailureMessage, VendorCarId}: without VendorCarId a new car of the vendor.
     */
    static Object updateCarDetails(JsonObject p, Store store) {
        synchronized (store) {
            Map<String, Object> r = result(null);
            r.put("VendorCarId", 0);
            Store.Vendor vendor = store.vendor(integer(p, "VendorId", 0));
            if (vendor == null) return failure(r, "Vendor " + str(p, "VendorId") + " is not registered with us.");
            Store.Car car;
            int carId = integer(p, "VendorCarId", 0);
            if (carId > 0) {
                car = store.car(carId);
                if (car == null || car.vendorId != vendor.id) return failure(r, "Car " + carId + " is not a car of this vendor.");
            } else {
                String regnNo = str(p, "RegnNo");
                if (blank(regnNo)) return failure(r, "Registration number is required.");
                if (store.carByRegnNo(regnNo) != null) return failure(r, "Car " + Store.normaliseRegnNo(regnNo) + " is already registered.");
                car = new Store.Car();
                car.id = nextId(store.cars.stream().mapToInt(c -> c.id).max().orElse(3000));
                car.regnNo = Store.normaliseRegnNo(regnNo);
                car.vendorId = vendor.id;
                car.status = 1;
                store.cars.add(car);
            }
            int modelId = integer(p, "CarModelId", 0);
            if (modelId > 0) {
                for (Store.CarMake make : store.carMakes) {
                    for (Store.CarModel model : make.models) {
                        if (model.id == modelId) {
                            car.carModelId = modelId;
                            car.model = make.make + " " + model.name;
                        }
                    }
                }
            }
            if (p.has("FuelTypeId")) car.fuelTypeId = integer(p, "FuelTypeId", car.fuelTypeId);
            if (str(p, "RegistrationDate") != null) car.registrationDate = str(p, "RegistrationDate");
            if (str(p, "InsuranceExpiryDate") != null) car.insuranceExpiryDate = str(p, "InsuranceExpiryDate");
            if (str(p, "PermitDate") != null) car.permitDate = str(p, "PermitDate");
            if (str(p, "FitnessExpiryDate") != null) car.fitnessExpiryDate = str(p, "FitnessExpiryDate");
            r.put("VendorCarId", car.id);
            return r;
        }
    }

    /**
     * POST {VendorId, VendorChauffeurId, DrivingLicenseNumber?, LicenseExpiryDate?, CommercialBadgeNo?,
     * PoliceVerificationDate?, ChauffeurAddress?, MedicalFitnessDate?} -> {FailureMessage}.
     */
    static Object updateChauffeurDetails(JsonObject p, Store store) {
        synchronized (store) {
            Store.Chauffeur ch = store.chauffeur(integer(p, "VendorChauffeurId", 0));
            if (ch == null || ch.vendorId != integer(p, "VendorId", 0)) {
                return result("Chauffeur " + str(p, "VendorChauffeurId") + " is not a chauffeur of this vendor.");
            }
            String license = str(p, "DrivingLicenseNumber");
            if (license != null) {
                for (Store.Chauffeur other : store.chauffeurs) {
                    if (other != ch && license.equalsIgnoreCase(other.licenseNumber)) {
                        return result("Driving licence " + license + " is already registered.");
                    }
                }
                ch.licenseNumber = license;
            }
            if (str(p, "LicenseExpiryDate") != null) ch.licenseExpiryDate = str(p, "LicenseExpiryDate");
            if (str(p, "CommercialBadgeNo") != null) ch.commercialBadgeNo = str(p, "CommercialBadgeNo");
            if (str(p, "PoliceVerificationDate") != null) ch.policeVerificationDate = str(p, "PoliceVerificationDate");
            if (str(p, "ChauffeurAddress") != null) ch.address = str(p, "ChauffeurAddress");
            if (str(p, "MedicalFitnessDate") != null) ch.medicalFitnessDate = str(p, "MedicalFitnessDate");
            return result(null);
        }
    }

    /** SOAP (identifier, documentType, type, image, PageId) -> "true" once the page is stored, else "false". */
    static Object uploadPage(JsonObject p, Store store) {
        String identifier = str(p, "identifier");
        String type = str(p, "type");
        String documentType = str(p, "documentType");
        int pageId = integer(p, "PageId", 0);
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(String.valueOf(str(p, "image")));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        synchronized (store) {
            if (blank(documentType) || pageId < 1 || !isPicture(image) || !ownerExists(store, type, identifier)) {
                return "false";
            }
            Integer max = store.documentPageCounts.get(documentType);
            if (max == null || pageId > max) return "false";
            Store.OnboardingDocument doc = document(store, identifier, type, documentType, true);
            doc.pages.put(pageId, Base64.getEncoder().encodeToString(image));
            doc.finished = false;
            return "true";
        }
    }

    /** POST {Identifier, OnBoardType, DocumentType} -> {FailureMessage}: closes a section that has pages. */
    static Object finishDocument(JsonObject p, Store store) {
        synchronized (store) {
            Store.OnboardingDocument doc = document(store, str(p, "Identifier"), str(p, "OnBoardType"), str(p, "DocumentType"), false);
            if (doc == null || doc.pages.isEmpty()) {
                return result("No page of " + str(p, "DocumentType") + " has been uploaded yet.");
            }
            doc.finished = true;
            return result(null);
        }
    }

    /**
     * POST {Identifier, OnBoardType, DocumentType, PageId} -> {FailureMessage}. PageId is the page's position in
     * the document (0 for the first page), as the app's page list sends it.
     */
    static Object deletePage(JsonObject p, Store store) {
        synchronized (store) {
            Store.OnboardingDocument doc = document(store, str(p, "Identifier"), str(p, "OnBoardType"), str(p, "DocumentType"), false);
            int position = integer(p, "PageId", -1);
            if (doc == null || position < 0 || position >= doc.pages.size()) {
                return result("Page " + (position + 1) + " of " + str(p, "DocumentType") + " is not uploaded.");
            }
            Iterator<Integer> pages = doc.pages.keySet().iterator();
            for (int i = 0; i < position; i++) pages.next();
            pages.next();
            pages.remove();
            doc.finished = false;
            return result(null);
        }
    }

    /** The document of that owner, kind and type; created when asked to and absent. */
    static Store.OnboardingDocument document(Store store, String identifier, String type, String documentType, boolean create) {
        for (Store.OnboardingDocument d : store.onboardingDocuments) {
            if (d.identifier.equals(identifier) && d.type.equals(type) && d.documentType.equals(documentType)) return d;
        }
        if (!create) return null;
        Store.OnboardingDocument d = new Store.OnboardingDocument();
        d.identifier = identifier;
        d.type = type;
        d.documentType = documentType;
        store.onboardingDocuments.add(d);
        return d;
    }

    private static boolean ownerExists(Store store, String type, String identifier) {
        int id;
        try {
            id = Integer.parseInt(String.valueOf(identifier).trim());
        } catch (NumberFormatException e) {
            return false;
        }
        if ("CAR_DOCUMENT".equals(type)) return store.car(id) != null;
        if ("CHAUFFEUR_DOCUMENT".equals(type)) return store.chauffeur(id) != null;
        if ("VENDOR_DOCUMENT".equals(type)) return store.vendor(id) != null;
        return false;
    }

    /** A JPEG or PNG file. */
    private static boolean isPicture(byte[] b) {
        return b.length > 4 && ((b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) || (b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'));
    }

    private static int nextId(int max) {
        return max + 1;
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank() || "null".equals(s);
    }

    private static Map<String, Object> result(String failure) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("FailureMessage", failure);
        r.put("HttpStatus", 200);
        return r;
    }

    private static Map<String, Object> failure(Map<String, Object> r, String message) {
        r.put("FailureMessage", message);
        return r;
    }
}
