package app.data.entity

typealias DialogState = app.file.dao.FileItem
