package ru.brareren.muzloprovod.data

/** Нормализует профиль: обрезает пробелы, подставляет имя по умолчанию и схему адреса. */
fun ServerProfile.normalized(defaultName: String): ServerProfile {
    if (type == SourceType.Local) {
        return copy(
            name = name.trim().ifBlank { defaultName },
            baseUrl = baseUrl.trim(),
            username = "",
            password = ""
        )
    }
    val url = baseUrl.trim().trimEnd().let {
        if (it.startsWith("http://") || it.startsWith("https://")) it else "http://$it"
    }
    return copy(
        name = name.trim().ifBlank { defaultName },
        baseUrl = url,
        username = username.trim(),
        password = password.trim()
    )
}
