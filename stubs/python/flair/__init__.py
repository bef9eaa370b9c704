# Stand-in for the Flair NLP library (package flair), which no registry here serves and whose trained
# composite mention model can't be had: flair.data.Sentence and flair.models.SequenceTagger with the
# members the composite mention script calls; the tagger tags by plain rules (see flair.models).
