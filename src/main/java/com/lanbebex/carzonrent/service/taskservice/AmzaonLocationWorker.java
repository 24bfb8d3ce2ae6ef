/*
 * Declares an empty class with no fields or methods.
 */
package com.lanbebex.carzonrent.service.taskservice;

public class AmzaonLocationWorker {
}
