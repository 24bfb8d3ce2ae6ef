/*
 * Declares a repository class whose only member is a private RestApi field.
 */
package com.lanbebex.carzonrent.repository;

import com.lanbebex.carzonrent.listener.RestApi;

@SuppressWarnings({"deprecation"})
public class FinishedDutyRepository {
    private RestApi restApi;

}
