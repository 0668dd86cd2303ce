/*
 * A survey item that pairs a required numeric id with a name.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable

class SurveyItem(var id: Int, var name: String) : Serializable
