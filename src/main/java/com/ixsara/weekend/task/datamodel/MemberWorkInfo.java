/*
 * Declares an empty type with no fields or methods of its own.
 */
package com.ixsara.weekend.task.datamodel;

public class MemberWorkInfo {
}
